/*
 * Holds a relationship-number request for Gson. relationshipNumber is written under the key
 * "relationshipNo", while os and signature keep their own names. Getters and setters pass values
 * through unchanged.
 */
package app.recovery.model;

import com.google.gson.annotations.SerializedName;

public class RelationshipRequest {
    @SerializedName("relationshipNo")
    private String relationshipNumber;

    @SerializedName("os")
    String os;

    @SerializedName("signature")
    String signature;

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getRelationshipNumber() {
        return relationshipNumber;
    }

    public void setRelationshipNumber(String relationshipNumber) {
        this.relationshipNumber = relationshipNumber;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
