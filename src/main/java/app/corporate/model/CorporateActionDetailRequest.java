/*
 * Request body that names one corporate action by auth token, book-closure id, date range and
 * security symbol, which Gson writes as JSON under the annotated keys.
 */
package app.corporate.model;

import com.google.gson.annotations.SerializedName;

public class CorporateActionDetailRequest {
    @SerializedName("authToken")
    String authToken;

    /**
     * CorporateDiaryItem reads the same "bookClosureId" key, so a diary row's string id fits here
     * unchanged.
     */
    @SerializedName("bookClosureId")
    String bookClosureId;

    /**
     * Under Gson's default settings a null field is left out of the JSON, so unset dates are
     * absent rather than sent as null.
     */
    @SerializedName("startDate")
    String startDate;

    @SerializedName("endDate")
    String endDate;

    @SerializedName("securitySymbol")
    String securitySymbol;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getBookClosureId() {
        return bookClosureId;
    }

    public void setBookClosureId(String bookClosureId) {
        this.bookClosureId = bookClosureId;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getSecuritySymbol() {
        return securitySymbol;
    }

    public void setSecuritySymbol(String securitySymbol) {
        this.securitySymbol = securitySymbol;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
