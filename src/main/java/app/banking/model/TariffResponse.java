/*
 * Gson fills this reply with three strings. isSuccess reads only status, so tariff can still be
 * null when it returns true.
 */
package app.banking.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the tariff request; the tariff stays the string the server sent.
 */
public class TariffResponse {

    @SerializedName("status")
    String status;

    @SerializedName("authToken")
    String authToken;

    /**
     * The tariff stays text; nothing here parses it or applies it to an amount.
     */
    @SerializedName("tariff")
    String tariff;

    public String getAuthToken() {
        return authToken;
    }

    public String getTariff() {
        return tariff;
    }

    /**
     * Requires status to be non-null. Case is ignored, so "SUCCESS" also counts.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }
}
