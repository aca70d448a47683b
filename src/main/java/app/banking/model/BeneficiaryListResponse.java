/*
 * Gson builds this reply and its Beneficiary array in one pass. isSuccess reads only status, so
 * the list can still be null when it returns true.
 */
package app.banking.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the beneficiary list request.
 */
public class BeneficiaryListResponse {

    @SerializedName("status")
    String status;

    /**
     * Failure text arrives here under message.
     */
    @SerializedName("message")
    String message;

    @SerializedName("authToken")
    String authToken;

    /**
     * An absent key gives null, and an empty JSON array gives a zero-length array.
     */
    @SerializedName("beneficiaryList")
    Beneficiary[] beneficiaryList;

    public String getMessage() {
        return message;
    }

    public String getAuthToken() {
        return authToken;
    }

    public Beneficiary[] getBeneficiaryList() {
        return beneficiaryList;
    }

    /**
     * Requires status to be non-null. Case is ignored, so "SUCCESS" also counts.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }
}
