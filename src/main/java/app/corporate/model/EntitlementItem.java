/*
 * One entitlement row as Gson reads it from myEntitlementsList, holding symbol, action, value,
 * apply date, ids and a row count, all as strings. Serializable allows an item to be written with
 * Java serialization.
 */
package app.corporate.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntitlementItem implements Serializable {
    @SerializedName("rowsCount")
    private String rowsCount;

    @SerializedName("symbol")
    private String symbol;

    @SerializedName("securityId")
    private String securityId;

    @SerializedName("action")
    private String action;

    /**
     * Kept as text, and EntitlementsAdapter.formatCurrency strips parentheses and commas,
     * truncates to a whole number and restores the parentheses, so "(1,234.56)" shows as
     * "(1,234)".
     */
    @SerializedName("entitlementValue")
    private String entitlementValue;

    /**
     * Shown through EntitlementsAdapter.formatDate, which reformats dd/MM/yy and leaves other text
     * as it is.
     */
    @SerializedName("applyDate")
    private String applyDate;

    /**
     * Uses the same key as CorporateDiaryItem and CorporateActionDetailRequest.
     */
    @SerializedName("bookClosureId")
    private String bookClosureId;


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getBookClosureId() {
        return bookClosureId;
    }

    public void setBookClosureId(String bookClosureId) {
        this.bookClosureId = bookClosureId;
    }

    public String getEntitlementValue() {
        return entitlementValue;
    }

    public void setEntitlementValue(String entitlementValue) {
        this.entitlementValue = entitlementValue;
    }

    public String getRowsCount() {
        return rowsCount;
    }

    public void setRowsCount(String rowsCount) {
        this.rowsCount = rowsCount;
    }

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * The "ClassPojo" label is fixed text, and new fields have to be added to this string by hand.
     */
    @Override
    public String toString() {
        return "ClassPojo [rowsCount = " + rowsCount + ", symbol = " + symbol + ", securityId = " + securityId + ", action = " + action + ", entitlementValue = " + entitlementValue + ", applyDate = " + applyDate + ", bookClosureId = " + bookClosureId + "]";
    }
}
