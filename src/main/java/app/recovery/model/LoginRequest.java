/*
 * Holds login data as four string fields, which Gson writes under the keys named in their
 * @SerializedName annotations. The class only stores and returns values and does no checking of
 * its own.
 */
package app.recovery.model;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("authToken")
    private String authToken;

    @SerializedName("password")
    private String password;

    @SerializedName("userAgent")
    private String userAgent;

    /**
     * Written under the key "ip" exactly as set, with no check on its format.
     */
    @SerializedName("ip")
    private String ip;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
