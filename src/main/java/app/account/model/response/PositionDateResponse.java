/*
 * Single-field reply read by Gson; it has no status, so an absent date key just makes getDate
 * return null.
 */
package app.account.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The server's position date, as dd/MM/yyyy text.
 */
public class PositionDateResponse {

    @SerializedName("date")
    String date;

    public String getDate() {
        return date;
    }
}
