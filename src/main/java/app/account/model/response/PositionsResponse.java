/*
 * Gson builds this reply and its SecurityBalance array in one pass. isSuccess reads only status,
 * so securities can still be null when it returns true.
 */
package app.account.model.response;

import app.account.model.SecurityBalance;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the all-symbols call: the securities the positions filter can pick from.
 */
public class PositionsResponse {

    @SerializedName("status")
    String status;

    /**
     * The token comes back under authToken here, unlike the sessionToken key on the position
     * replies.
     */
    @SerializedName("authToken")
    String authToken;

    @SerializedName("securities")
    SecurityBalance[] securities;

    public String getAuthToken() {
        return authToken;
    }

    public SecurityBalance[] getSecurities() {
        return securities;
    }

    /**
     * Case is ignored, so "Success" and "success" both count. status must be present, or this call
     * throws.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }
}
