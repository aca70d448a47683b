/*
 * Holds a password-change request for Gson, whose @SerializedName annotations set the JSON keys.
 * Most keys match the field names, but confirmPassword is written as "confPassword". userId can be
 * set but has no getter, and fields that are never set stay null.
 */
package app.recovery.model;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {
    @SerializedName("authToken")
    String authToken;

    @SerializedName("userId")
    String userId;

    @SerializedName("oldPassword")
    String oldPassword;

    @SerializedName("newPassword")
    String newPassword;

    /**
     * The Java name and the JSON key differ here. Renaming the field leaves the key alone, but
     * changing the annotation changes what the server receives.
     */
    @SerializedName("confPassword")
    String confirmPassword;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
