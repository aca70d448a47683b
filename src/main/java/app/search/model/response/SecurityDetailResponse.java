/*
 * A Gson-mapped reply holding one security transaction, plus a status, message and auth token.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class SecurityDetailResponse {

	@SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    @SerializedName("authToken")
    private String authToken;

    /**
     * A single object, where SecurityBalanceResponse maps the same "security" key to an array.
     */
    @SerializedName("security")
    private SecurityTransaction security;

    public String getAuthToken() {
        return authToken;
    }

    public void setSecurity(SecurityTransaction security) {
        this.security = security;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public SecurityTransaction getSecurity() {
        return security;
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
     * The security object appears through its own toString.
     */
    @Override
    public String toString(){
        return "ClassPojo [message = "+message+", status = "+status+", authToken = "+authToken+", security = "+security+"]";
    }
			
}
