/*
 * Gson fills all six fields from each element of the beneficiary list. Code can also build one
 * itself through the three setters. Every field is a String, which is Serializable, so the whole
 * object can go into a Bundle with no extra work.
 */
package app.banking.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One beneficiary of a portfolio transfer. Serializable, because it travels in fragment arguments
 * under "OBJECT".
 */
public class Beneficiary implements Serializable {

    @SerializedName("beneficiaryId")
    String beneficiaryId;

    @SerializedName("beneficiaryName")
    String beneficiaryName;

    @SerializedName("accountNumber")
    String accountNumber;

    @SerializedName("accountName")
    String accountName;

    /**
     * The reason code and its description arrive as a pair from the server; nothing here maps one
     * to the other.
     */
    @SerializedName("reasonCode")
    String reasonCode;

    @SerializedName("reasonCodeDescription")
    String reasonCodeDescription;

    public String getBeneficiaryId() {
        return beneficiaryId;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getReasonCodeDescription() {
        return reasonCodeDescription;
    }

    /**
     * Only id, name and account number have setters, so a Beneficiary built in code, not by Gson,
     * keeps null account name and reason fields.
     */
    public void setBeneficiaryId(String beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public void setBeneficiaryName(String beneficiaryName) {
        this.beneficiaryName = beneficiaryName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
