/*
 * Holds per-symbol totals as strings: the available, earmarked and pledged amounts plus the
 * symbol, each bound by Gson to the JSON key in its annotation. Getters and setters only read or
 * replace a field, and nothing here parses, checks or sums the values.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class PositionSummary {

    @SerializedName("available")
    String available;

    @SerializedName("earmarked")
    String earmarked;

    @SerializedName("pledged")
    String pledged;

    @SerializedName("symbol")
    String symbol;

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getEarmarked() {
        return earmarked;
    }

    public void setEarmarked(String earmarked) {
        this.earmarked = earmarked;
    }

    public String getPledged() {
        return pledged;
    }

    public void setPledged(String pledged) {
        this.pledged = pledged;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
