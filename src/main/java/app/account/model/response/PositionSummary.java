/*
 * Gson fills the three fields from the summary object of the positions reply. They share their
 * keys with three of CashDetail's fields, but are kept in their own type here.
 */
package app.account.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Cash figures that come with the positions list, kept as the received strings.
 */
public class PositionSummary {

    @SerializedName("availableCash")
    String availableCash;

    @SerializedName("earmarked")
    String earmarked;

    /**
     * Stored apart from availableCash; nothing here derives one from the other.
     */
    @SerializedName("currentAvailableCash")
    String currentAvailableCash;

    public String getAvailableCash() {
        return availableCash;
    }

    public String getEarmarked() {
        return earmarked;
    }

    public String getCurrentAvailableCash() {
        return currentAvailableCash;
    }
}
