/*
 * Gson request body holding only the session token.
 */
package app.portfolio.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the portfolio security lookup (the securities a transfer can pick): only "authToken".
 */
public class PortfolioSecurityLookupRequest {

    @SerializedName("authToken")
    String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
