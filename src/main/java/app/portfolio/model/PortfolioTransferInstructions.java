/*
 * Gson request body with ten string fields, each null until its setter runs. It repeats the keys
 * of PortfolioOtpRequest and adds "deviceId", "pin" and "remarks", so the instruction can carry
 * the same transfer values the PIN request sent.
 */
package app.portfolio.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the portfolio transfer instruction, sent with the one-time PIN and the device id.
 */
public class PortfolioTransferInstructions {

    @SerializedName("authToken")
    String authToken;

    @SerializedName("accountNumber")
    String accountNumber;

    @SerializedName("beneficiaryId")
    String beneficiaryId;

    @SerializedName("deviceId")
    String deviceId;

    /**
     * The one-time PIN, for example the six digits SmsReceiver extracts.
     */
    @SerializedName("pin")
    String pin;

    @SerializedName("reasonCode")
    String reasonCode;

    @SerializedName("volume")
    String volume;

    /**
     * Free text. It is sent as null if it is never set.
     */
    @SerializedName("remarks")
    String remarks;

    @SerializedName("securityId")
    String securityId;

    @SerializedName("symbol")
    String symbol;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBeneficiaryId(String beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
