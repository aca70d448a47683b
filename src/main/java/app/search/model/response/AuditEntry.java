/*
 * A Gson-mapped row of cash history. Every value arrives as a String, including the amount, year
 * and row count, so callers parse numbers themselves.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class AuditEntry {
	 @SerializedName("amount")
	    private String amount;

	    @SerializedName("AUDIT_YEAR")
	    private String auditYear;

	    @SerializedName("transactionId")
	    private String transactionId;

	    @SerializedName("description")
	    private String description;

	    @SerializedName("trnCode")
	    private String trnCode;

	    @SerializedName("oprCode")
	    private String oprCode;

	    @SerializedName("AUDIT_ID")
	    private String auditId;

	    @SerializedName("date")
	    private String date;

	    /**
	     * The rows count sits on each entry, not on the enclosing response.
	     */
	    @SerializedName("rowsCount")
	    private String rowsCount;

	    /**
	     * Id and year are kept as strings, so a value such as "2019" is never converted to a
	     * number here.
	     */
	    public String getAuditId() {
	        return auditId;
	    }

	    public void setAuditId(String auditId) {
	        this.auditId = auditId;
	    }

	    public String getAuditYear() {
	        return auditYear;
	    }

	    public void setAuditYear(String auditYear) {
	        this.auditYear = auditYear;
	    }

	    /**
	     * The amount keeps whatever text the server sent, with no parsing or rounding.
	     */
	    public String getAmount() {
	        return amount;
	    }

	    public void setAmount(String amount) {
	        this.amount = amount;
	    }

	    public String getDate() {
	        return date;
	    }

	    public void setDate(String date) {
	        this.date = date;
	    }

	    public String getDescription() {
	        return description;
	    }

	    public void setDescription(String description) {
	        this.description = description;
	    }

	    public String getOprCode() {
	        return oprCode;
	    }

	    public void setOprCode(String oprCode) {
	        this.oprCode = oprCode;
	    }

	    public String getRowsCount() {
	        return rowsCount;
	    }

	    public void setRowsCount(String rowsCount) {
	        this.rowsCount = rowsCount;
	    }

	    public String getTransactionId() {
	        return transactionId;
	    }

	    public void setTransactionId(String transactionId) {
	        this.transactionId = transactionId;
	    }

	    public String getTrnCode() {
	        return trnCode;
	    }

	    public void setTrnCode(String trnCode) {
	        this.trnCode = trnCode;
	    }

	    /**
	     * Lists every field except rowsCount, using the JSON key names for year and id.
	     */
	    @Override
	    public String toString() {
	        return "ClassPojo [amount = " + amount + ", AUDIT_YEAR = " + auditYear + ", transactionId = " + transactionId + ", description = " + description + ", trnCode = " + trnCode + ", oprCode = " + oprCode + ", AUDIT_ID = " + auditId + ", date = " + date + "]";
	    }

}
