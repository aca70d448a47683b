/*
 * Request object that Gson turns into JSON, filled through three setters; a field the caller skips
 * stays null.
 */
package app.account.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for one page of positions on a date (dd/MM/yyyy). The page number is sent as text.
 */
public class PositionInfoRequest {

    @SerializedName("accountId")
    String accountId;

    @SerializedName("date")
    String date;

    /**
     * The caller converts the number to text first, so page 2 is sent as the JSON string "2"
     * rather than a number.
     */
    @SerializedName("page")
    String page;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
