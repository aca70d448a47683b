/*
 * Gson fills all fourteen fields from the data object of the security details reply. Only getters
 * are public, so code outside this package reads the figures but cannot change them.
 */
package app.account.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One security's position figures, kept as the received strings.
 */
public class SecurityDetailData {

    /**
     * A string as sent; nothing here turns it into a date.
     */
    @SerializedName("priceDate")
    String priceDate;

    @SerializedName("securityName")
    String securityName;

    /**
     * Name and code are separate keys, each mapped one to one, so both can be shown without a
     * second lookup.
     */
    @SerializedName("securityCode")
    String securityCode;

    /**
     * Cash figures sit beside the volume figures in the same object. All are strings, so
     * arithmetic needs parsing first, and a missing key gives null rather than zero.
     */
    @SerializedName("availableCash")
    String availableCash;

    @SerializedName("availableEarmarking")
    String availableEarmarking;

    /**
     * blocked, freeze, pledged and earmarked are separate keys; none is computed from the others
     * or from volume.
     */
    @SerializedName("blocked")
    String blocked;

    @SerializedName("freeze")
    String freeze;

    @SerializedName("pendingIn")
    String pendingIn;

    @SerializedName("pendingOut")
    String pendingOut;

    @SerializedName("pledged")
    String pledged;

    @SerializedName("volume")
    String volume;

    @SerializedName("positionOwned")
    String positionOwned;

    /**
     * Taken as sent; nothing here multiplies volume by a price to get it.
     */
    @SerializedName("totalValue")
    String totalValue;

    @SerializedName("earmarked")
    String earmarked;

    public String getPriceDate() {
        return priceDate;
    }

    public String getSecurityName() {
        return securityName;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public String getAvailableCash() {
        return availableCash;
    }

    public String getAvailableEarmarking() {
        return availableEarmarking;
    }

    public String getBlocked() {
        return blocked;
    }

    public String getFreeze() {
        return freeze;
    }

    public String getPendingIn() {
        return pendingIn;
    }

    public String getPendingOut() {
        return pendingOut;
    }

    public String getPledged() {
        return pledged;
    }

    public String getVolume() {
        return volume;
    }

    public String getPositionOwned() {
        return positionOwned;
    }

    public String getTotalValue() {
        return totalValue;
    }

    public String getEarmarked() {
        return earmarked;
    }
}
