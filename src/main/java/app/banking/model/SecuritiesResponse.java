/*
 * Gson builds this reply and its Security array in one pass. isSuccess reads only status, so
 * securities can still be null when it returns true.
 */
package app.banking.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the portfolio security lookup: the securities a transfer can pick from.
 */
public class SecuritiesResponse {

    @SerializedName("status")
    String status;

    @SerializedName("authToken")
    String authToken;

    /**
     * The element type is this package's Security, not the account model's class of the same
     * simple name.
     */
    @SerializedName("securities")
    Security[] securities;

    public String getAuthToken() {
        return authToken;
    }

    public Security[] getSecurities() {
        return securities;
    }

    /**
     * Requires status to be non-null. Case is ignored, so "SUCCESS" also counts.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }
}
