/*
 * A Gson-mapped reply holding a single cash transaction object, plus a status, message and auth
 * token.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class CashResponse {
	@SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    /**
     * This is one object, not an array, unlike the "cash" key in CashDetailsResponse, which holds
     * an array of AuditEntry.
     */
    @SerializedName("cash")
    private CashTransaction cash;

    @SerializedName("authToken")
    private String authToken;

    public String getAuthToken() {
        return authToken;
    }

    public void setCash(CashTransaction cash) {
        this.cash = cash;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public CashTransaction getCash() {
        return cash;
    }

    public void setMessage(String message){
        this.message = message;
    }
    public String getMessage(){
        return this.message;
    }
    public void setStatus(String status){
        this.status = status;
    }
    public String getStatus(){
        return this.status;
    }

    /**
     * The status check is case-insensitive, so "Success" gives true. It needs a non-null status
     * because the call is made on status itself.
     */
    public boolean isSuccess(){
        return  status.equalsIgnoreCase("success");
    }


    /**
     * The cash object appears through its own toString.
     */
    @Override
    public String toString(){
        return "ClassPojo [message = "+message+", status = "+status+", cash = "+cash+", authToken = "+authToken+"]";
    }

}
