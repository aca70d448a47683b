/*
 * Gson request body with five string fields, each filled by its own setter and null until set. Its
 * keys match the account, beneficiary, security and volume keys of the PIN and instruction bodies.
 */
package app.portfolio.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the tariff request for the typed volume of the selected security.
 */
public class TariffDeductionRequest {

    @SerializedName("authToken")
    String authToken;

    @SerializedName("accountNumber")
    String accountNumber;

    @SerializedName("beneficiaryId")
    String beneficiaryId;

    @SerializedName("securityId")
    String securityId;

    @SerializedName("volume")
    String volume;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBeneficiaryId(String beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
