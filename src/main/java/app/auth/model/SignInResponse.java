/*
 * Carries a sign-in reply that Gson fills from the JSON keys named in each SerializedName,
 * including the capitalised IsNewUser and IsDisclaimerAgreed keys. Every value, flags included, is
 * kept as a String, so callers compare text rather than booleans. isSuccess reads status with
 * letter case ignored.
 */
package app.auth.model;

import com.google.gson.annotations.SerializedName;

public class SignInResponse {

    @SerializedName("message")
    private String message;


    @SerializedName("status")
    private String status;

    @SerializedName("authToken")
    private String authToken;

    @SerializedName("accountId")
    private String accountId;

    /**
     * The JSON key starts with a capital letter. A key here that no longer matches the reply
     * exactly would leave this field unset.
     */
    @SerializedName("IsNewUser")
    private String isNewUser;

    @SerializedName("IsDisclaimerAgreed")
    private String isDisclaimerAgreed;

    @SerializedName("flag")
    private String flag;

    public String getAuthToken() {
        return authToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAuthToken(String auth_token) {
        this.authToken = auth_token;
    }

    public String getIsDisclaimerAgreed() {
        return isDisclaimerAgreed;
    }

    public void setIsDisclaimerAgreed(String disclaimer_agreed) {
        this.isDisclaimerAgreed = disclaimer_agreed;
    }

    public String getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(String is_new_user) {
        this.isNewUser = is_new_user;
    }

    public String getFlag() {
        return flag;
    }

    public String getMessage ()
    {
        return message;
    }

    public void setMessage (String message)
    {
        this.message = message;
    }

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    /**
     * Calls equalsIgnoreCase on status, so status must be non-null before this is called.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }

    @Override
    public String toString() {
        // Only message, status and authToken appear in this text; the account id, the flag and the
        // two yes/no fields are left out.
        return "ClassPojo [message = "+message+", status = "+status+", authToken = "+authToken+"]";
    }
}
