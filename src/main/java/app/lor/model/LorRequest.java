/*
 * Gson request body with five string fields, each filled by its own setter and null until set.
 */
package app.lor.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the LOR request.
 */
public class LorRequest {

    @SerializedName("authToken")
    String authToken;

    @SerializedName("securitySymbol")
    String securitySymbol;

    @SerializedName("description")
    String description;

    @SerializedName("securityName")
    String securityName;

    /**
     * The volume is sent as text, so the caller formats the number before setting it.
     */
    @SerializedName("volume")
    String volume;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setSecuritySymbol(String securitySymbol) {
        this.securitySymbol = securitySymbol;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSecurityName(String securityName) {
        this.securityName = securityName;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
