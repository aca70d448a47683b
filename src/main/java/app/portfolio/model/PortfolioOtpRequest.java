/*
 * Gson request body with seven string fields, each filled by its own setter and null until set.
 * PortfolioTransferInstructions uses the same JSON keys for accountNumber, beneficiaryId,
 * securityId, volume, reasonCode and symbol.
 */
package app.portfolio.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the one-time PIN request for a portfolio transfer. Every value is sent as a string.
 */
public class PortfolioOtpRequest {

    @SerializedName("authToken")
    String authToken;

    /**
     * The volume is a string, so the caller decides its formatting, for example through
     * formatWholeNumber.
     */
    @SerializedName("volume")
    String volume;

    @SerializedName("securityId")
    String securityId;

    @SerializedName("accountNumber")
    String accountNumber;

    @SerializedName("beneficiaryId")
    String beneficiaryId;

    /**
     * The reason code goes out as text; nothing here checks its value.
     */
    @SerializedName("reasonCode")
    String reasonCode;

    @SerializedName("symbol")
    String symbol;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBeneficiaryId(String beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
