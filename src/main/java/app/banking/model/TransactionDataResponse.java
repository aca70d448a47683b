/*
 * Gson builds this reply and its nested TransactionDetails in one pass. isSuccess reads only
 * status, so data can still be null when it returns true.
 */
package app.banking.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the portfolio transfer instruction; data holds the recorded transaction.
 */
public class TransactionDataResponse {

    @SerializedName("status")
    String status;

    /**
     * Failure text arrives here under message, as on the beneficiary list reply.
     */
    @SerializedName("message")
    String message;

    @SerializedName("authToken")
    String authToken;

    /**
     * The recorded transaction, or null when the key is absent.
     */
    @SerializedName("data")
    TransactionDetails data;

    public String getMessage() {
        return message;
    }

    public String getAuthToken() {
        return authToken;
    }

    public TransactionDetails getData() {
        return data;
    }

    /**
     * Requires status to be non-null. Case is ignored, so "SUCCESS" also counts.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }
}
