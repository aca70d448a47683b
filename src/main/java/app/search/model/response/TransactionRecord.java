/*
 * Gson sets the three string fields by their JSON names. With no setters or constructor logic, a
 * key missing from the JSON leaves its getter returning null.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the transaction description lookup ("transactions" array of
 * TransactionsResponse).
 */
public class TransactionRecord {

    @SerializedName("transactionCode")
    private String transactionCode;

    @SerializedName("description")
    private String description;

    @SerializedName("symbolId")
    private String symbolId;

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getDescription() {
        return description;
    }

    public String getSymbolId() {
        return symbolId;
    }
}
