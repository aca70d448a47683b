/*
 * Gson fills the six fields from the data object of the cash details reply. Only getters are
 * public, so code outside this package reads the figures but cannot change them. Nothing here
 * turns them into numbers, so any arithmetic first needs parsing, and a missing key gives null
 * rather than zero.
 */
package app.account.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Cash position figures, kept as the received strings.
 */
public class CashDetail {

    @SerializedName("availableCash")
    String availableCash;

    @SerializedName("currentAvailableCash")
    String currentAvailableCash;

    @SerializedName("availableEarmarking")
    String availableEarmarking;

    @SerializedName("earmarked")
    String earmarked;

    @SerializedName("pendingIn")
    String pendingIn;

    @SerializedName("pendingOut")
    String pendingOut;

    public String getAvailableCash() {
        return availableCash;
    }

    public String getCurrentAvailableCash() {
        return currentAvailableCash;
    }

    public String getAvailableEarmarking() {
        return availableEarmarking;
    }

    public String getEarmarked() {
        return earmarked;
    }

    public String getPendingIn() {
        return pendingIn;
    }

    public String getPendingOut() {
        return pendingOut;
    }

    /**
     * Builds one line that holds all six fields; a null field prints as the text null through
     * string joining, and the prefix is a fixed label rather than the class name.
     */
    @Override
    public String toString() {
        return "ClassPojo [availableCash = " + availableCash + ", currentAvailableCash = " + currentAvailableCash
                + ", availableEarmarking = " + availableEarmarking + ", earmarked = " + earmarked
                + ", pendingIn = " + pendingIn + ", pendingOut = " + pendingOut + "]";
    }
}
