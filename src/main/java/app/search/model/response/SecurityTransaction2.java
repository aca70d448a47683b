/*
 * Describes one security entry inside SecuritiesResponse2. Gson maps the JSON keys transactionId,
 * transactionSymbol and transactionName onto three string fields, and the getters and setters read
 * and replace them without any checks. A key left out of the JSON leaves its field null.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class SecurityTransaction2 {

    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("transactionSymbol")
    private String transactionSymbol;

    @SerializedName("transactionName")
    private String transactionName;

    public String getTransactionId ()
    {
        return transactionId;
    }

    public void setTransactionId (String transactionId)
    {
        this.transactionId = transactionId;
    }

    public String getTransactionName ()
    {
        return transactionName;
    }

    public void setTransactionName (String transactionName)
    {
        this.transactionName = transactionName;
    }

    public String getTransactionSymbol ()
    {
        return transactionSymbol;
    }

    public void setTransactionSymbol (String transactionSymbol)
    {
        this.transactionSymbol = transactionSymbol;
    }

    @Override
    public String toString()
    {
        // Builds a one-line dump of all three fields; a null field prints as the word null.
        return "ClassPojo [transactionId = "+transactionId+", transactionSymbol = "+transactionSymbol+", transactionName = "+transactionName+"]";
    }
}
