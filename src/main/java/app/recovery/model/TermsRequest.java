/*
 * Carries a terms-agreement request for Gson. userId can be set but has no getter.
 */
package app.recovery.model;

import com.google.gson.annotations.SerializedName;

public class TermsRequest {
    @SerializedName("authToken")
    String authToken;

    @SerializedName("userId")
    String userId;

    /**
     * Kept as a String and written under "isAgree", so whatever text is set goes out as is rather
     * than as a JSON boolean.
     */
    @SerializedName("isAgree")
    String agree;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAgree() {
        return agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }
}
