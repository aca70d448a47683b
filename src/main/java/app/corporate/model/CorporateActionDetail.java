/*
 * Holds one corporate action's fields as Gson reads them from JSON, with every value kept as a
 * string and a getter and setter for each of the fifteen fields. Gson fills the fields directly by
 * reflection, so the setters serve other code. Serializable lets a whole instance be written with
 * Java serialization, for example into Android intent extras.
 */
package app.corporate.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CorporateActionDetail implements Serializable {

    @SerializedName("securitySymbol")
    String securitySymbol;
    @SerializedName("securityName")
    String securityName;
    /**
     * The book-closure dates are stored as raw strings, and nothing here parses them, so their
     * format is whatever the JSON carries.
     */
    @SerializedName("bcStartDate")
    String bcStartDate;
    @SerializedName("bcEndDate")
    String bcEndDate;
    @SerializedName("bookClosure")
    String bookClosure;
    @SerializedName("cashDividend")
    String cashDividend;
    @SerializedName("bonus")
    String bonus;
    @SerializedName("lor")
    String lor;
    /**
     * CorporateDiaryDetail reads "merger" and "splitType" where this class reads
     * "mergerConversion" and "splitConsolidation", and it lacks partialCancellation,
     * rightAllotment and details, so the same JSON object fills different fields in each.
     */
    @SerializedName("mergerConversion")
    String mergerConversion;
    @SerializedName("deMerger")
    String deMerger;
    @SerializedName("splitConsolidation")
    String splitConsolidation;
    @SerializedName("partialCancellation")
    String partialCancellation;
    @SerializedName("rightAllotment")
    String rightAllotment;
    @SerializedName("newIssue")
    String newIssue;
    /**
     * Like every field here, details stays null when its key is missing from the JSON.
     */
    @SerializedName("details")
    String details;


    public String getBcEndDate() {
        return bcEndDate;
    }

    public void setBcEndDate(String bcEndDate) {
        this.bcEndDate = bcEndDate;
    }

    public String getBcStartDate() {
        return bcStartDate;
    }

    public void setBcStartDate(String bcStartDate) {
        this.bcStartDate = bcStartDate;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getBookClosure() {
        return bookClosure;
    }

    public void setBookClosure(String bookClosure) {
        this.bookClosure = bookClosure;
    }

    public String getCashDividend() {
        return cashDividend;
    }

    public void setCashDividend(String cashDividend) {
        this.cashDividend = cashDividend;
    }

    public String getDeMerger() {
        return deMerger;
    }

    public void setDeMerger(String deMerger) {
        this.deMerger = deMerger;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getLor() {
        return lor;
    }

    public void setLor(String lor) {
        this.lor = lor;
    }

    public String getMergerConversion() {
        return mergerConversion;
    }

    public void setMergerConversion(String mergerConversion) {
        this.mergerConversion = mergerConversion;
    }

    public String getNewIssue() {
        return newIssue;
    }

    public void setNewIssue(String newIssue) {
        this.newIssue = newIssue;
    }

    public String getPartialCancellation() {
        return partialCancellation;
    }

    public void setPartialCancellation(String partialCancellation) {
        this.partialCancellation = partialCancellation;
    }

    public String getRightAllotment() {
        return rightAllotment;
    }

    public void setRightAllotment(String rightAllotment) {
        this.rightAllotment = rightAllotment;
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

    public String getSplitConsolidation() {
        return splitConsolidation;
    }

    public void setSplitConsolidation(String splitConsolidation) {
        this.splitConsolidation = splitConsolidation;
    }

}
