/*
 * A Gson-mapped cash transaction that keeps its amount, pending in and out, availability, fee,
 * reference, date and mode as raw strings.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class CashTransaction {
    /**
     * Pending and available figures stay as strings, so sums or comparisons need parsing by the
     * caller.
     */
    @SerializedName("pendingIn")
    private String pendingIn;

    @SerializedName("transactionId")
    private String transactionId;

    /**
     * The transaction amount is stored exactly as sent, for example "1,250.00", with no numeric
     * conversion.
     */
    @SerializedName("transactionAmt")
    private String transactionAmt;

    @SerializedName("feeName")
    private String feeName;

    @SerializedName("pendingOut")
    private String pendingOut;

    @SerializedName("transactionRef")
    private String transactionRef;

    @SerializedName("available")
    private String available;

    /**
     * The date is kept as text in whatever format the server used; no parsing happens here.
     */
    @SerializedName("date")
    private String date;

    /**
     * The mode is plain text; no set of allowed values is checked.
     */
    @SerializedName("mode")
    private String mode;

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPendingIn() {
        return pendingIn;
    }

    public void setPendingIn(String pendingIn) {
        this.pendingIn = pendingIn;
    }

    public String getPendingOut() {
        return pendingOut;
    }

    public void setPendingOut(String pendingOut) {
        this.pendingOut = pendingOut;
    }

    public String getTransactionAmt() {
        return transactionAmt;
    }

    public void setTransactionAmt(String transactionAmt) {
        this.transactionAmt = transactionAmt;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionRef() {
        return transactionRef;
    }

    public void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }

    /**
     * Prints all nine fields under their JSON key names.
     */
    @Override
    public String toString() {
        return "ClassPojo [pendingIn = " + pendingIn + ", transactionId = " + transactionId + ", transactionAmt = " + transactionAmt + ", feeName = " + feeName + ", pendingOut = " + pendingOut + ", transactionRef = " + transactionRef + ", available = " + available + ", date = " + date + ", mode = " + mode + "]";
    }
}
