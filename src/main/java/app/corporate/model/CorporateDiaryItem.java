/*
 * One row of the corporate-action diary as Gson reads it from corporateActionDiaryList, with seven
 * string fields, their getters and setters, and a toString for logging. Serializable allows an
 * item to be written whole with Java serialization.
 */
package app.corporate.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CorporateDiaryItem implements Serializable
{
    /**
     * rowsCount is carried on each item rather than on the response, and nothing here compares it
     * with the array length.
     */
    @SerializedName("rowsCount")
    private String rowsCount;

    /**
     * startDate and endDate go through CorporateDiaryAdapter.formatDate, which expects dd/MM/yy
     * and shows any other text unchanged.
     */
    @SerializedName("startDate")
    private String startDate;

    @SerializedName("symbol")
    private String symbol;

    @SerializedName("securityId")
    private String securityId;

    @SerializedName("action")
    private String action;

    @SerializedName("endDate")
    private String endDate;

    /**
     * Uses the same key as bookClosureId in CorporateActionDetailRequest.
     */
    @SerializedName("bookClosureId")
    private String bookClosureId;

    public String getAction(){
        return this.action;
    }
    public void setAction(String action){
        this.action = action;
    }

    public String getBookClosureId(){
        return this.bookClosureId;
    }
    public void setBookClosureId(String bookClosureId){
        this.bookClosureId = bookClosureId;
    }

    public String getEndDate(){
        return this.endDate;
    }
    public void setEndDate(String endDate){
        this.endDate = endDate;
    }

    public String getRowsCount(){
        return this.rowsCount;
    }
    public void setRowsCount(String rowsCount){
        this.rowsCount = rowsCount;
    }

    public String getSecurityId(){
        return this.securityId;
    }

    public void setSecurityId(String securityId){
        this.securityId = securityId;
    }

    public String getStartDate(){
        return this.startDate;
    }
    public void setStartDate(String startDate){
        this.startDate = startDate;
    }

    public String getSymbol(){
        return this.symbol;
    }
    public void setSymbol(String symbol){
        this.symbol = symbol;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [rowsCount = "+rowsCount+", startDate = "+startDate+", symbol = "+symbol+", securityId = "+securityId+", action = "+action+", endDate = "+endDate+", bookClosureId = "+bookClosureId+"]";
    }

}
