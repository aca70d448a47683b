/*
 * Holds a cash balance as two strings, available cash and the earmarked amount, which Gson fills
 * from the JSON keys in the annotations; nothing here parses or checks them.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class CashBalance {

    @SerializedName("availableCash")
    String availableCash;

    @SerializedName("earmarked")
    String earmarked;

    public String getAvailableCash() {
        return availableCash;
    }

    public void setAvailableCash(String availableCash) {
        this.availableCash = availableCash;
    }

    public String getEarmarked() {
        return earmarked;
    }

    public void setEarmarked(String earmarked) {
        this.earmarked = earmarked;
    }
}
