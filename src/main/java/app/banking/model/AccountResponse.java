/*
 * Gson builds this reply and its nested AccountDetails in one pass. isSuccess reads only status,
 * so accountDetails can still be null when it returns true. Callers read the sender's details
 * through getAccountDetails.
 */
package app.banking.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the portfolio transfer details request: the transaction date and the sender's account.
 */
public class AccountResponse {

    @SerializedName("status")
    String status;

    /**
     * The banking replies return their token under authToken, unlike the sessionToken key on the
     * account replies.
     */
    @SerializedName("authToken")
    String authToken;

    /**
     * Kept as the text the server sent; no date format is checked here.
     */
    @SerializedName("transactionDate")
    String transactionDate;

    @SerializedName("accountDetails")
    AccountDetails accountDetails;

    public String getAuthToken() {
        return authToken;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public AccountDetails getAccountDetails() {
        return accountDetails;
    }

    /**
     * Requires status to be non-null. Case is ignored, so "SUCCESS" also counts.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }

    /**
     * The sender's IAS account; amounts stay the strings the server sent.
     */
    public static class AccountDetails {

        /**
         * The account number stays a string, so any leading zeros survive.
         */
        @SerializedName("iasAccountNumber")
        String iasAccountNumber;

        @SerializedName("accountName")
        String accountName;

        /**
         * Two separate keys; neither figure is derived from the other here, and neither is parsed.
         */
        @SerializedName("availableCash")
        String availableCash;

        @SerializedName("currentAvailableCash")
        String currentAvailableCash;

        public String getIasAccountNumber() {
            return iasAccountNumber;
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
    }
}
