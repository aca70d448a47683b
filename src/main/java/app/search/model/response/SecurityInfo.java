/*
 * A Gson-mapped security with its name, id, symbol and status, all kept as strings.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class SecurityInfo {
	  @SerializedName("name")
	    private String name;

	    @SerializedName("securityId")
	    private String securityId;

	    @SerializedName("securitySymbol")
	    private String securitySymbol;

	    /**
	     * This status belongs to the security itself; no success check is made on it here.
	     */
	    @SerializedName("status")
	    private String status;

	    public String getName() {
	        return name;
	    }

	    public void setName(String name) {
	        this.name = name;
	    }

	    public String getSecurityId() {
	        return securityId;
	    }

	    public void setSecurityId(String securityId) {
	        this.securityId = securityId;
	    }

	    /**
	     * The symbol is read from "securitySymbol" and returned unchanged.
	     */
	    public String getSecuritySymbol() {
	        return securitySymbol;
	    }

	    public void setSecuritySymbol(String securitySymbol) {
	        this.securitySymbol = securitySymbol;
	    }

	    public String getStatus() {
	        return status;
	    }

	    public void setStatus(String status) {
	        this.status = status;
	    }

	    /**
	     * The log labels differ from the JSON keys: name prints as securityName and securitySymbol
	     * prints as symbol.
	     */
	    @Override
	    public String toString() {
	        return "ClassPojo [status = " + status + ", securityName = " + name + ", securityId = " + securityId + ", symbol = " + securitySymbol + "]";
	    }
}
