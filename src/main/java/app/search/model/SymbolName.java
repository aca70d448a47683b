/*
 * A Gson-mapped pair of full name and symbol id, with a copy constructor that duplicates both
 * fields.
 */
package app.search.model;

import com.google.gson.annotations.SerializedName;

public class SymbolName {

    public SymbolName(){

    }
    /**
     * Gives a separate object with the same two values as sn.
     */
    public SymbolName(SymbolName sn){
        this.symbolId=sn.getSymbolId();
        this.fullName=sn.getFullName();
    }
	@SerializedName("fullName")
	String fullName;
    @SerializedName("symbolId")
    String symbolId;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSymbolId() {
        return symbolId;
    }

    public void setSymbolId(String symbolId) {
        this.symbolId = symbolId;
    }
}
