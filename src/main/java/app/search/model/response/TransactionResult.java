/*
 * Carries a description and two codes, trnCode and oprCode, which Gson reads from JSON keys of the
 * same names. Each field is a plain string with a getter and a setter and no validation. A key
 * missing from the JSON leaves its field null.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class TransactionResult {
    @SerializedName("description")
    private String description;

    @SerializedName("trnCode")
    private String trnCode;

    @SerializedName("oprCode")
    private String oprCode;

    public String getDescription ()
    {
        return description;
    }

    public void setDescription (String description)
    {
        this.description = description;
    }

    public String getOprCode ()
    {
        return oprCode;
    }

    public void setOprCode (String oprCode)
    {
        this.oprCode = oprCode;
    }

    public String getTrnCode ()
    {
        return trnCode;
    }

    public void setTrnCode (String trnCode)
    {
        this.trnCode = trnCode;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [description = "+description+", trnCode = "+trnCode+", oprCode = "+oprCode+"]";
    }
}
