/*
 * A Gson-mapped reply listing security records, plus a status, message and auth token.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class SecuritiesResponse {
  /**
   * The JSON key starts with a capital S, and only the exact spelling "Securities" fills this
   * field.
   */
  @SerializedName("Securities")
  private SecurityRecord[] securities;

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    @SerializedName("authToken")
    private String authToken;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
    public void setSecurities(SecurityRecord[] securities) {
        this.securities = securities;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message){
        this.message = message;
    }


    public void setStatus(String status){
        this.status = status;
    }

    public SecurityRecord[] getSecurities() {
        return securities;
    }

    public String getStatus(){
        return this.status;
    }

    /**
     * The status check is case-insensitive, so "success" in any case gives true. It needs a
     * non-null status because the call is made on status itself.
     */
    public boolean isSuccess(){
        return  status.equalsIgnoreCase("success");
    }


    /**
     * The array prints as type and identity hash, not as its records.
     */
    @Override
    public String toString(){
        return "ClassPojo [Securities = "+securities+", message = "+message+", status = "+status+", authToken = "+authToken+"]";
    }
			
}
