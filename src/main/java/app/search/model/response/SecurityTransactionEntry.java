/*
 * A Gson-mapped row of security history with a symbol, codes, description, volume, date, id and a
 * row count, all kept as strings.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class SecurityTransactionEntry {
	/**
	 * The row count is carried on each entry as a string.
	 */
	@SerializedName("rowsCount")
    private String rowsCount;

    @SerializedName("symbol")
    private String symbol;

    @SerializedName("transactionCode")
    private String transactionCode;

    @SerializedName("operationCode")
    private String operationCode;

    @SerializedName("transDesc")
    private String transDesc;

    /**
     * The volume is kept as sent, for example "200", with no numeric conversion.
     */
    @SerializedName("volume")
    private String volume;

    /**
     * The JSON key is capitalised, so only "TransactionId" fills this field and a lower-case
     * "transactionId" is ignored.
     */
    @SerializedName("TransactionId")
    private String transactionId;

    /**
     * The date is text in the server's format.
     */
    @SerializedName("date")
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public String getRowsCount() {
        return rowsCount;
    }

    public void setRowsCount(String rowsCount) {
        this.rowsCount = rowsCount;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getTransDesc() {
        return transDesc;
    }

    public void setTransDesc(String transDesc) {
        this.transDesc = transDesc;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    /**
     * Returns the value read from the capitalised "TransactionId" key.
     */
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * Prints all eight fields and labels the id with its JSON spelling, TransactionId.
     */
    @Override
    public String toString() {
        return "ClassPojo [rowsCount = " + rowsCount + ", TransactionId = " + transactionId + ", symbol = " + symbol + ", transactionCode = " + transactionCode + ", volume = " + volume + ", transDesc = " + transDesc + ", date = " + date + ", operationCode = " + operationCode + "]";
    }
}
