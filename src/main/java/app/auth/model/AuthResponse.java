/*
 * Holds an authentication reply that Gson parses, with the SerializedName keys binding the
 * authToken, message and status JSON fields. isSuccess compares status to "success" with letter
 * case ignored.
 */
package app.auth.model;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {
    @SerializedName("authToken")
    String authToken;
    @SerializedName("message")
    String message;
    @SerializedName("status")
    String status;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Requires status to be set, because equalsIgnoreCase is called on it; "SUCCESS" and "Success"
     * also return true.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }
}
