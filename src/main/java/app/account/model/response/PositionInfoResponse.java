/*
 * Gson builds this reply, with its summary and each Security row, in one pass. isSuccess reads
 * only status, so the summary and the array can still be null when it returns true. The cash
 * figures arrive in summary, alongside the security rows.
 */
package app.account.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the positions list calls (one page, or one symbol). Any key missing from the JSON leaves
 * its field null.
 */
public class PositionInfoResponse {

    @SerializedName("status")
    String status;

    /**
     * On this reply the failure text is under message, while the cash and security detail replies
     * use errorMessage.
     */
    @SerializedName("message")
    String message;

    @SerializedName("sessionToken")
    String sessionToken;

    /**
     * Both the value and its price date stay text as sent; nothing here parses or sums them.
     */
    @SerializedName("portfolioValue")
    String portfolioValue;

    @SerializedName("priceDate")
    String priceDate;

    @SerializedName("summary")
    PositionSummary summary;

    /**
     * An absent key gives null, and an empty JSON array gives a zero-length array, so a caller
     * must handle both before looping.
     */
    @SerializedName("securities")
    Security[] securities;

    public String getMessage() {
        return message;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getPortfolioValue() {
        return portfolioValue;
    }

    public String getPriceDate() {
        return priceDate;
    }

    public PositionSummary getSummary() {
        return summary;
    }

    public Security[] getSecurities() {
        return securities;
    }

    /**
     * Case is ignored, so "Success" and "success" both count. status must be present, or this call
     * throws.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }
}
