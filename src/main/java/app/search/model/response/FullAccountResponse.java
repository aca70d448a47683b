/*
 * A Gson-mapped reply combining cash history, security entries and cash balances as arrays, plus a
 * status, message and auth token.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class FullAccountResponse {


	@SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    /**
     * Holds the same AuditEntry array type as CashDetailsResponse, read from the same "cash" key.
     */
    @SerializedName("cash")
    private AuditEntry[] cash;

    @SerializedName("authToken")
    private String authToken;

    /**
     * Security rows are read from "securities" as an array of SecurityTransactionEntry.
     */
    @SerializedName("securities")
    private SecurityTransactionEntry[] securities;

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

    public void setSecurities(SecurityTransactionEntry[] securities) {
        this.securities = securities;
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

    public SecurityTransactionEntry[] getSecurities() {
        return securities;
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
     * The three arrays print as type and identity hash, not as their elements.
     */
    @Override
    public String toString(){
        return "ClassPojo [message = "+message+", status = "+status+", cash = "+cash+", authToken = "+authToken+", securities = "+securities+", cashBalance = "+cashBalance+"]";
    }
			
}
