/*
 * Top-level reply for the entitlement list, holding status, message, auth token and an array of
 * EntitlementItem rows, laid out like CorporateDiaryResponse but read from the
 * "myEntitlementsList" key.
 */
package app.corporate.model;

import com.google.gson.annotations.SerializedName;

public class EntitlementResponse {
    @SerializedName("message")
    private String message;

    /**
     * Gson leaves this null when the key is absent and gives a zero-length array for [], and since
     * EntitlementsAdapter takes an ArrayList, the array has to be wrapped first.
     */
    @SerializedName("myEntitlementsList")
    private EntitlementItem[] myEntitlementsList;

    @SerializedName("status")
    private String status;

    @SerializedName("authToken")
    private String authToken;


    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setMyEntitlementsList(EntitlementItem[] myEntitlementsList) {
        this.myEntitlementsList = myEntitlementsList;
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

    public EntitlementItem[] getMyEntitlementsList() {
        return this.myEntitlementsList;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Compares with "success" ignoring case, and any other status gives false.
     */
    public boolean isSuccess() {
        if (status.equalsIgnoreCase("success"))
            return true;
        else
            return false;
    }

    @Override
    public String toString() {
        return "ClassPojo [message = " + message + ", myEntitlementsList = " + myEntitlementsList + ", status = " + status + ", authToken = " + authToken + "]";
    }

}
