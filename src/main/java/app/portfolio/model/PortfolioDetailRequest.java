/*
 * Gson request body holding only the session token.
 */
package app.portfolio.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the portfolio transfer details request: only "authToken".
 */
public class PortfolioDetailRequest {

    @SerializedName("authToken")
    String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
