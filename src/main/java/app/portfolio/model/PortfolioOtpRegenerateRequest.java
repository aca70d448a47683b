/*
 * Gson request body holding only the session token.
 */
package app.portfolio.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the one-time PIN resend request: only "authToken".
 */
public class PortfolioOtpRegenerateRequest {

    @SerializedName("authToken")
    String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
