/*
 * Gson maps status, authToken and the transactions array into this reply. isSuccess reads only
 * status. The token and the array are returned as parsed, and each is null when its key is absent.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GetAllTransactionDescription.
 */
public class TransactionsResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("authToken")
    private String authToken;

    @SerializedName("transactions")
    private TransactionRecord[] transactions;

    public String getAuthToken() {
        return authToken;
    }

    public TransactionRecord[] getTransactions() {
        return transactions;
    }

    /**
     * The comparison ignores case. status must be non-null before this is called.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }
}
