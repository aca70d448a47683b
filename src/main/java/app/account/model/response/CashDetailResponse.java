/*
 * Gson builds this reply and its nested CashDetail in one pass. isSuccess reads only status, so
 * data can still be null when it returns true. A caller reading the figures should check data as
 * well.
 */
package app.account.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the cash details call. Any key missing from the JSON leaves its field null.
 */
public class CashDetailResponse {

    @SerializedName("status")
    String status;

    @SerializedName("errorMessage")
    String errorMessage;

    /**
     * The token that comes back with this reply sits under sessionToken, not the authToken key
     * used by the banking replies.
     */
    @SerializedName("sessionToken")
    String sessionToken;

    @SerializedName("data")
    CashDetail data;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public CashDetail getData() {
        return data;
    }

    /**
     * Case is ignored, so "Success" and "success" both count. status must be present, or this call
     * throws.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }

    /**
     * Calls data's own toString through string joining, so the cash figures appear inside this
     * line, and a null data prints as null.
     */
    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", errorMessage = " + errorMessage + ", sessionToken = "
                + sessionToken + ", data = " + data + "]";
    }
}
