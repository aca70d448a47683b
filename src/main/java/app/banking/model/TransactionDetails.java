/*
 * Gson fills all sixteen fields from the data object of the transfer reply. There are only
 * getters, so outside this package an instance comes only from Gson and its values stay as sent.
 * Every field is a String, so the object can be written into fragment arguments without extra
 * work.
 */
package app.banking.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A recorded portfolio transfer as the server returns it. Serializable, because it travels in
 * fragment arguments.
 */
public class TransactionDetails implements Serializable {

    /**
     * The server's id for the recorded transfer, kept as text.
     */
    @SerializedName("transactionId")
    String transactionId;

    @SerializedName("transactionDate")
    String transactionDate;

    /**
     * The volume stays a string; nothing here checks it against the balances.
     */
    @SerializedName("transactionVolume")
    String transactionVolume;

    @SerializedName("securitySymbol")
    String securitySymbol;

    /**
     * Account number and name describe the sender's account, copied from the reply.
     */
    @SerializedName("accountNumber")
    String accountNumber;

    @SerializedName("accountName")
    String accountName;

    /**
     * Both cash figures are kept as sent; nothing here recomputes them after the transfer.
     */
    @SerializedName("availableCash")
    String availableCash;

    @SerializedName("currentAvailableCash")
    String currentAvailableCash;

    /**
     * Each beneficiary value comes with a matching Detail key. Both halves are stored as sent, and
     * nothing here joins them.
     */
    @SerializedName("beneficiaryParticipantId")
    String beneficiaryParticipantId;

    @SerializedName("beneficiaryParticipantIdDetail")
    String beneficiaryParticipantIdDetail;

    @SerializedName("beneficiaryAccountNumber")
    String beneficiaryAccountNumber;

    @SerializedName("beneficiaryAccountNumberDetail")
    String beneficiaryAccountNumberDetail;

    /**
     * The reason code and its detail text follow the same pattern as the beneficiary pairs above.
     */
    @SerializedName("reasonCode")
    String reasonCode;

    @SerializedName("reasonCodeDetail")
    String reasonCodeDetail;

    @SerializedName("remarks")
    String remarks;

    /**
     * Kept as text; nothing here subtracts it from the cash fields.
     */
    @SerializedName("tariffDeducted")
    String tariffDeducted;

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionVolume() {
        return transactionVolume;
    }

    public String getSecuritySymbol() {
        return securitySymbol;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAvailableCash() {
        return availableCash;
    }

    public String getCurrentAvailableCash() {
        return currentAvailableCash;
    }

    public String getBeneficiaryParticipantId() {
        return beneficiaryParticipantId;
    }

    public String getBeneficiaryParticipantIdDetail() {
        return beneficiaryParticipantIdDetail;
    }

    public String getBeneficiaryAccountNumber() {
        return beneficiaryAccountNumber;
    }

    public String getBeneficiaryAccountNumberDetail() {
        return beneficiaryAccountNumberDetail;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getReasonCodeDetail() {
        return reasonCodeDetail;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getTariffDeducted() {
        return tariffDeducted;
    }
}
