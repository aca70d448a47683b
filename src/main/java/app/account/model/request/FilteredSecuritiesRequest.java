/*
 * Request object that Gson turns into JSON, filled through three setters; any field the caller
 * skips stays null in the object.
 */
package app.account.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the positions of one symbol on a date (dd/MM/yyyy).
 */
public class FilteredSecuritiesRequest {

    @SerializedName("accountId")
    String accountId;

    @SerializedName("date")
    String date;

    /**
     * The symbol is stored as given, with no trimming or case change, so the caller decides its
     * exact form.
     */
    @SerializedName("symbol")
    String symbol;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
