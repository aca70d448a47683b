/*
 * Gson builds this reply and its nested SecurityDetailData in one pass. isSuccess reads only
 * status, so data can still be null when it returns true.
 */
package app.account.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the security details call. Any key missing from the JSON leaves its field null.
 */
public class PositionSecurityResponse {

    @SerializedName("status")
    String status;

    @SerializedName("errorMessage")
    String errorMessage;

    @SerializedName("sessionToken")
    String sessionToken;

    /**
     * Holds the single security's figures; it is null whenever the key is absent, including on a
     * failed call that omits it.
     */
    @SerializedName("data")
    SecurityDetailData data;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public SecurityDetailData getData() {
        return data;
    }

    /**
     * Case is ignored, so "Success" and "success" both count. status must be present, or this call
     * throws.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }
}
