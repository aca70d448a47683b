/*
 * Holds the answers that VerifySecretKeyFragment.submitSecurityAnswers sends: the auth token from
 * preferences, the typed maiden name, and a date of birth already formatted as dd/MM/yyyy. Gson
 * writes each field under its @SerializedName key.
 */
package app.recovery.model;

import com.google.gson.annotations.SerializedName;

public class SecurityAnswerRequest {
    @SerializedName("authToken")
    String authToken;

    @SerializedName("motherMaidenName")
    String motherMaidenName;

    @SerializedName("dateOfBirth")
    String dateOfBirth;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getMotherMaidenName() {
        return motherMaidenName;
    }

    public void setMotherMaidenName(String motherMaidenName) {
        this.motherMaidenName = motherMaidenName;
    }
}
