/*
 * A Gson-mapped reply carrying cash history entries and cash balances as arrays, plus a status,
 * message and auth token.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class CashDetailsResponse {
	@SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    @SerializedName("cash")
    private AuditEntry[] cash;

    @SerializedName("authToken")
    private String authToken;

    /**
     * A JSON array, so a reply with one balance still gives a one-element array.
     */
    @SerializedName("cashBalance")
    private CashBalance[] cashBalance;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setCashBalance(CashBalance[] cashBalance) {
        this.cashBalance = cashBalance;
    }

    public void setCash(AuditEntry[] cash) {
        this.cash = cash;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public AuditEntry[] getCash() {
        return cash;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public CashBalance[] getCashBalance() {
        return cashBalance;
    }

    public String getMessage(){
        return this.message;
    }
    public String getStatus(){
        return this.status;
    }

    /**
     * The status check is case-insensitive, so "SUCCESS" and "success" both give true and "failed"
     * gives false. It needs a non-null status because the call is made on status itself.
     */
    public boolean isSuccess(){
        return  status.equalsIgnoreCase("success");
    }


    /**
     * The arrays are concatenated directly, so they print as type and identity hash, not as their
     * elements.
     */
    @Override
    public String toString(){
        return "ClassPojo [message = "+message+", status = "+status+", cash = "+cash+", authToken = "+authToken+", cashBalance = "+cashBalance+"]";
    }
			
}
