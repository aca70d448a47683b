/*
 * Holds one corporate action's details as Gson reads them from the "data" object of
 * CorporateDiaryResult, in twelve private string fields that each have a getter and setter. Gson
 * still fills private fields through reflection. toString lists every field by name for logging.
 */
package app.corporate.model;

import com.google.gson.annotations.SerializedName;

public class CorporateDiaryDetail
{
    /**
     * Dates stay as raw strings, and nothing in this class parses or checks them.
     */
    @SerializedName("bcEndDate")
    private String bcEndDate;

    /**
     * CorporateActionDetail uses "splitConsolidation" and "mergerConversion" where this class uses
     * "splitType" and "merger", so neither class fills those fields from the other's JSON.
     */
    @SerializedName("splitType")
    private String splitType;

    @SerializedName("newIssue")
    private String newIssue;

    @SerializedName("bcStartDate")
    private String bcStartDate;

    @SerializedName("lor")
    private String lor;

    @SerializedName("bookClosure")
    private String bookClosure;

    @SerializedName("cashDividend")
    private String cashDividend;

    /**
     * Key and field names match throughout, and the annotation keeps the JSON mapping unchanged if
     * a field is renamed in Java.
     */
    @SerializedName("securitySymbol")
    private String securitySymbol;

    @SerializedName("merger")
    private String merger;

    @SerializedName("securityName")
    private String securityName;

    @SerializedName("bonus")
    private String bonus;

    @SerializedName("deMerger")
    private String deMerger;

    public String getBcEndDate()
    {
        return this.bcEndDate;
    }
    public void setBcEndDate(String bcEndDate)
    {
        this.bcEndDate=bcEndDate;
    }
    public String getBcStartDate()
    {
        return this.bcStartDate;
    }
    public void setBcStartDate(String bcStartDate)
    {
        this.bcStartDate=bcStartDate;
    }
    public String getBonus()
    {
        return this.bonus;
    }
    public void setBonus(String bonus)
    {
        this.bonus=bonus;
    }
    public String getBookClosure()
    {
        return this.bookClosure;
    }
    public void setBookClosure(String bookClosure)
    {
        this.bookClosure=bookClosure;
    }
    public String getCashDividend()
    {
        return this.cashDividend;
    }
    public void setCashDividend(String cashDividend)
    {
        this.cashDividend=cashDividend;
    }
    public String getDeMerger()
    {
        return this.deMerger;
    }
    public void setDeMerger(String deMerger)
    {
        this.deMerger=deMerger;
    }
    public String getLor()
    {
        return this.lor;
    }
    public void setLor(String lor)
    {
        this.lor=lor;
    }
    public String getMerger()
    {
        return this.merger;
    }
    public void setMerger(String merger)
    {
        this.merger=merger;
    }
    public String getNewIssue()
    {
        return this.newIssue;
    }
    public void setNewIssue(String newIssue)
    {
        this.newIssue=newIssue;
    }
    public String getSecurityName()
    {
        return this.securityName;
    }
    public void setSecurityName(String securityName)
    {
        this.securityName=securityName;
    }
    public String getSecuritySymbol()
    {
        return this.securitySymbol;
    }
    public void setSecuritySymbol(String securitySymbol)
    {
        this.securitySymbol=securitySymbol;
    }
    public String getSplitType()
    {
        return this.splitType;
    }
    public void setSplitType(String splitType)
    {
        this.splitType=splitType;
    }

    /**
     * "ClassPojo" is fixed text, not the class name, and any field added to the class has to be
     * added to this string by hand.
     */
    @Override
    public String toString() {
        return "ClassPojo [bcEndDate = "+bcEndDate+", splitType = "+splitType+", newIssue = "+newIssue+", bcStartDate = "+bcStartDate+", lor = "+lor+", bookClosure = "+bookClosure+", cashDividend = "+cashDividend+", securitySymbol = "+securitySymbol+", merger = "+merger+", securityName = "+securityName+", bonus = "+bonus+", deMerger = "+deMerger+"]";
    }
}
