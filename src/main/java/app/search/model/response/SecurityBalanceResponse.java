/*
 * A Gson-mapped reply with security entries and cash balances as arrays, plus a status, message
 * and auth token.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class SecurityBalanceResponse {
	
	@SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    @SerializedName("authToken")
    private String authToken;

    /**
     * The "security" key holds an array here, while in SecurityDetailResponse the same key maps to
     * a single SecurityTransaction.
     */
    @SerializedName("security")
    private SecurityTransactionEntry[] security;

    /**
     * Balances come as an array, so a single balance still arrives as a one-element array.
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

    public void setSecurity(SecurityTransactionEntry[] security) {
        this.security = security;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public CashBalance[] getCashBalance() {
        return cashBalance;
    }

    public String getMessage(){
        return this.message;
    }
    public void setStatus(String status){
        this.status = status;
    }

    public SecurityTransactionEntry[] getSecurity() {
        return security;
    }

    public String getStatus(){
        return this.status;
    }

    /**
     * The status check is case-insensitive, so "SUCCESS" gives true. It needs a non-null status
     * because the call is made on status itself.
     */
    public boolean isSuccess(){
        return  status.equalsIgnoreCase("success");
    }


    /**
     * Both arrays print as type and identity hash, not as their elements.
     */
    @Override
    public String toString(){
        return "ClassPojo [message = "+message+", status = "+status+", authToken = "+authToken+", security = "+security+", cashBalance = "+cashBalance+"]";
    }
			
}
