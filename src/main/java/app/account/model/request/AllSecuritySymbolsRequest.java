/*
 * Holds the single token that Gson writes into the request body; the setter is the only way code
 * outside this package can fill it.
 */
package app.account.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request body carrying only the "authToken" key.
 */
public class AllSecuritySymbolsRequest {

    @SerializedName("authToken")
    String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
