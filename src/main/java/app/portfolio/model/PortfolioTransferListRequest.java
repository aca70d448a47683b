/*
 * Gson request body holding only the session token.
 */
package app.portfolio.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the beneficiary list request: only "authToken".
 */
public class PortfolioTransferListRequest {

    @SerializedName("authToken")
    String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
