/*
 * Gson builds this reply and its SecurityInfo array in one pass. isSuccess reads only status, so
 * securities can still be null when it returns true.
 */
package app.account.model.response;

import app.search.model.response.SecurityInfo;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the history security lookup: the securities the history filter can pick from.
 */
public class SecurityListResponse {

    @SerializedName("status")
    String status;

    @SerializedName("authToken")
    String authToken;

    /**
     * The element type comes from the search model package, so this reply shares that row type
     * instead of having its own.
     */
    @SerializedName("securities")
    SecurityInfo[] securities;

    public String getAuthToken() {
        return authToken;
    }

    public SecurityInfo[] getSecurities() {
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
