/*
 * Gson fills the three string fields from JSON through their @SerializedName keys. There are no
 * setters, so the getters return only what was parsed, and a key absent from the JSON leaves its
 * field null.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the cash transaction lookup ("Securities" array of SecuritiesResponse). Keys as in
 * the cash history rows: "trnCode" and "oprCode".
 */
public class SecurityRecord {

    @SerializedName("description")
    private String description;

    @SerializedName("trnCode")
    private String transactionCode;

    @SerializedName("oprCode")
    private String operationalCode;

    public String getDescription() {
        return description;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getOperationalCode() {
        return operationalCode;
    }
}
