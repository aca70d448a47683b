/*
 * Models a user-id lookup reply that Gson binds from the JSON keys named in each SerializedName.
 * Besides status, message and authToken it carries passLength, passPos and enableTextBox, all as
 * Strings, so any numeric or yes/no use needs parsing by the caller. isSuccess checks status
 * against "success" with letter case ignored.
 */
package app.auth.model;

import com.google.gson.annotations.SerializedName;

public class UserIdResponse {


    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    @SerializedName("userId")
    private String userId;

    /**
     * Kept as the text received. A caller that needs a number must parse it and handle a missing
     * or non-numeric value.
     */
    @SerializedName("passLength")
    private String passLength;

    @SerializedName("authToken")
    private String authToken;
    @SerializedName("passPos")
    private String passPos;
    @SerializedName("enableTextBox")
    private String enableTextBox;


    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String auth_token) {
        this.authToken = auth_token;
    }

    public String getEnableTextBox ()
    {
        return enableTextBox;
    }

    public void setEnableTextBox (String enableTextBox)
    {
        this.enableTextBox = enableTextBox;
    }

    public String getMessage ()
    {
        return message;
    }

    public void setMessage (String message)
    {
        this.message = message;
    }

    public String getPassLength ()
    {
        return passLength;
    }

    public void setPassLength (String passLength)
    {
        this.passLength = passLength;
    }

    public String getPassPos ()
    {
        return passPos;
    }

    public void setPassPos (String passPos)
    {
        this.passPos = passPos;
    }

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public String getUserId ()
    {
        return userId;
    }

    public void setUserId (String userId)
    {
        this.userId = userId;
    }

    /**
     * Requires status to be non-null; "success" in any letter case returns true.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }

    @Override
    public String toString()
    {
        // Lists every field, authToken included, in a single line of text.
        return "ClassPojo [message = "+message+", status = "+status+", userId = "+userId+", passLength = "+passLength+", authToken = "+authToken+", passPos = "+passPos+", enableTextBox = "+enableTextBox+"]";
    }
}
