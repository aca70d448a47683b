/*
 * Request body for the entitlement list, with the same four keys as CorporateActionDiaryRequest:
 * auth token, record count, security id and action.
 */
package app.corporate.model;

import com.google.gson.annotations.SerializedName;

public class EntitlementRequest
{
    @SerializedName("authToken")
    String authToken;
    /**
     * Every field is a string, and under Gson's default settings any field left null is omitted
     * from the JSON.
     */
    @SerializedName("noOfRecords")
    String noOfRecords;
    @SerializedName("securityId")
    String securityId;
    @SerializedName("action")
    String action;


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getNoOfRecords() {
        return noOfRecords;
    }

    public void setNoOfRecords(String noOfRecords) {
        this.noOfRecords = noOfRecords;
    }

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }
}
