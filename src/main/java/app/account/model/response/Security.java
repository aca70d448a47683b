/*
 * Gson fills each row straight into its fields, so the setters are not needed for reading JSON.
 * The setters let code build or change a row itself.
 */
package app.account.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the positions list. Volumes stay as the received display strings.
 */
public class Security {

    @SerializedName("symbol")
    String symbol;

    @SerializedName("available")
    String available;

    @SerializedName("earmarked")
    String earmarked;

    @SerializedName("pledged")
    String pledged;

    @SerializedName("balance")
    String balance;

    @SerializedName("pending")
    String pending;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getAvailable() {
        return available;
    }

    /**
     * Writes the available field that getAvailable returns. Gson skips setters and matches JSON
     * keys to fields, so the setter's name has no effect on parsing.
     */
    public void setAvailableQuantity(String available) {
        this.available = available;
    }

    public String getEarmarked() {
        return earmarked;
    }

    public void setEarmarkedQuantity(String earmarked) {
        this.earmarked = earmarked;
    }

    /**
     * pending has a setter but no getter in this class, so code outside the package can set it but
     * not read it back.
     */
    public void setPendingQuantity(String pending) {
        this.pending = pending;
    }

    public String getPledged() {
        return pledged;
    }

    public String getBalance() {
        return balance;
    }
}
