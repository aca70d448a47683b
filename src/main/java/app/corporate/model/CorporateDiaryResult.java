/*
 * Reply that Gson fills with one CorporateDiaryDetail under "data", together with status, message
 * and auth token.
 */
package app.corporate.model;

import com.google.gson.annotations.SerializedName;

public class CorporateDiaryResult {
    @SerializedName("data")
    private CorporateDiaryDetail data;

    @SerializedName("status")
    private String status;

    /**
     * The key here is the capitalized "Message", unlike "message" in CorporateDiaryResponse, so a
     * lower-case key leaves this field null.
     */
    @SerializedName("Message")
    private String message;


    @SerializedName("authToken")
    private String authToken;

    public String getAuthToken() {
        return authToken;
    }

    public void setData(CorporateDiaryDetail data) {
        this.data = data;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public CorporateDiaryDetail getData() {
        return this.data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Matches "success" ignoring case, the same test the list responses use.
     */
    public boolean isSuccess() {
        if (status.equalsIgnoreCase("success"))
            return true;
        else
            return false;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", Message = " + message + ", data = " + data + ", authToken = " + authToken + "]";
    }

}
