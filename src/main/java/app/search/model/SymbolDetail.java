/*
 * A Gson-mapped symbol record holding a description, full name, symbol id and two codes. The copy
 * constructor lets the search adapter fill its rows with separate objects instead of sharing the
 * matched ones.
 */
package app.search.model;

import com.google.gson.annotations.SerializedName;

public class SymbolDetail {

	public SymbolDetail(){

    }

    /**
     * Copies all five fields from sd. Because Strings are immutable, later setter calls on either
     * object do not affect the other.
     */
    public SymbolDetail(SymbolDetail sd){
        this.symbolId=sd.getSymbolId();
        this.fullName=sd.getFullName();
        this.description=sd.getDescription();
        this.operationalCode=sd.getOperationalCode();
        this.transactionCode=sd.getTransactionCode();


    }

    /**
     * The search filter matches on this value and the short-name row view displays it.
     */
    @SerializedName("description")
    String description;
    @SerializedName("transactionCode")
    String transactionCode;
    @SerializedName("operationalCode")
    String operationalCode;
    @SerializedName("symbolId")
    String symbolId;
    /**
     * The full name appears in the second text view of each search row.
     */
    @SerializedName("fullName")
    String fullName;
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getFullName() {
        return fullName;
    }
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    public String getOperationalCode() {
        return operationalCode;
    }
    public void setOperationalCode(String operationalCode) {
        this.operationalCode = operationalCode;
    }
    public String getSymbolId() {
        return symbolId;
    }
    public void setSymbolId(String symbolId) {
        this.symbolId = symbolId;
    }
    public String getTransactionCode() {
        return transactionCode;
    }
    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }
	
}
