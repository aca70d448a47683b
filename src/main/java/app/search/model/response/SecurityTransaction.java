/*
 * A Gson-mapped security transaction with volume, availability, pending, blocked, frozen and
 * pledged figures, plus symbol, name, reference, description and date, all kept as strings.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class SecurityTransaction {
	@SerializedName("pendingIn")
    private String pendingIn;

    @SerializedName("transactionId")
    private String transactionId;

    /**
     * The freeze, pledge and blocked figures are separate strings, and nothing here combines them
     * with available.
     */
    @SerializedName("freeze")
    private String freeze;

    /**
     * The volume arrives as text, for example "150", and is never parsed here.
     */
    @SerializedName("transVolume")
    private String transVolume;

    @SerializedName("securitySymbol")
    private String securitySymbol;

    @SerializedName("pledge")
    private String pledge;

    /**
     * Pending in and out are kept as two independent strings, with no netting between them.
     */
    @SerializedName("pendingOut")
    private String pendingOut;

    @SerializedName("securityName")
    private String securityName;

    @SerializedName("blocked")
    private String blocked;

    @SerializedName("available")
    private String available;

    @SerializedName("transRef")
    private String transRef;

    /**
     * The description text is read from "transDesc", and that exact key spelling is required.
     */
    @SerializedName("transDesc")
    private String transDesc;

    /**
     * The date is text in the server's format and is not parsed.
     */
    @SerializedName("date")
    private String date;

    /**
     * Returns the available figure as sent; callers convert it to a number if they need one.
     */
    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFreeze() {
        return freeze;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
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

    public String getPledge() {
        return pledge;
    }

    public void setPledge(String pledge) {
        this.pledge = pledge;
    }

    public String getSecurityName() {
        return securityName;
    }

    public void setSecurityName(String securityName) {
        this.securityName = securityName;
    }

    public String getSecuritySymbol() {
        return securitySymbol;
    }

    public void setSecuritySymbol(String securitySymbol) {
        this.securitySymbol = securitySymbol;
    }

    public String getTransDesc() {
        return transDesc;
    }

    public void setTransDesc(String transDesc) {
        this.transDesc = transDesc;
    }

    public String getTransRef() {
        return transRef;
    }

    public void setTransRef(String transRef) {
        this.transRef = transRef;
    }

    /**
     * Returns the raw volume string for the caller to parse.
     */
    public String getTransVolume() {
        return transVolume;
    }

    public void setTransVolume(String transVolume) {
        this.transVolume = transVolume;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Lists every field except transDesc, under the JSON key names.
     */
    @Override
    public String toString() {
        return "ClassPojo [pendingIn = " + pendingIn + ", transactionId = " + transactionId + ", freeze = " + freeze + ", transVolume = " + transVolume + ", securitySymbol = " + securitySymbol + ", pledge = " + pledge + ", pendingOut = " + pendingOut + ", securityName = " + securityName + ", blocked = " + blocked + ", available = " + available + ", transRef = " + transRef + ", date = " + date + "]";
    }
}
