/*
 * Carries one position's remaining, released, affirmed and earmarked quantities as strings, bound
 * by Gson to the JSON keys in the annotations. As a Row it can share one list with SectionHeader
 * entries, and PositionDetailAdapter gives it view type 1 and writes each string unchanged into
 * its own TextView.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class PositionDetail implements Row {

    @SerializedName("remaining")
    String remaining;

    @SerializedName("released")
    String released;

    @SerializedName("affirmed")
    String affirmed;

    @SerializedName("earmarked")
    String earmarked;

    public void setAffirmed(String affirmed) {
        this.affirmed = affirmed;
    }

    public String getAffirmed() {
        return affirmed;
    }

    public void setEarmarked(String earmarked) {
        this.earmarked = earmarked;
    }

    public String getEarmarked() {
        return earmarked;
    }

    public void setReleased(String released) {
        this.released = released;
    }

    public String getReleased() {
        return released;
    }

    public void setRemaining(String remaining) {
        this.remaining = remaining;
    }

    public String getRemaining() {
        return remaining;
    }

    /**
     * False marks this row as an item rather than a header.
     */
    @Override
    public boolean isSection() {
        return false;
    }
}
