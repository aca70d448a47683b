/*
 * Gson request body with three string fields, each filled by its own setter and null until set.
 */
package app.logout.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the logout call: the device, and the session token or the user id that ends.
 */
public class LogoutRequest {

    @SerializedName("deviceId")
    String deviceId;
    /**
     * The field is named token, but its JSON key is "authToken", the key the other request bodies
     * use too.
     */
    @SerializedName("authToken")
    String token;
    @SerializedName("userId")
    String userId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
