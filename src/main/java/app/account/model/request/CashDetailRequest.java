/*
 * Request object that Gson turns into JSON; both fields are filled through setters, and any field
 * left unset stays null.
 */
package app.account.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the cash position details on a date (dd/MM/yyyy).
 */
public class CashDetailRequest {

    @SerializedName("accountId")
    String accountId;

    /**
     * Plain text, so the dd/MM/yyyy shape is up to the caller; nothing here checks or parses it.
     */
    @SerializedName("date")
    String date;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
