/*
 * Request object that Gson turns into JSON, filled through three setters; a field the caller skips
 * stays null.
 */
package app.account.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for one security's position details on a date (dd/MM/yyyy).
 */
public class PositionSecurityRequest {

    @SerializedName("accountId")
    String accountId;

    @SerializedName("date")
    String date;

    /**
     * The security is named by its id rather than its symbol, and the id is sent as a string.
     */
    @SerializedName("securityId")
    String securityId;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }
}
