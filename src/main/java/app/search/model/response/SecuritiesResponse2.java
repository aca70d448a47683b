/*
 * Holds a reply that Gson fills from JSON. Each field is read from the key named in its
 * @SerializedName: a status string, a message, an auth token and an array of SecurityTransaction2
 * entries.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class SecuritiesResponse2 {

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    @SerializedName("authToken")
    private String authToken;

    /**
     * Gson builds this array from a JSON array under the securities key. The field stays null when
     * the key is absent from the reply.
     */
    @SerializedName("securities")
    private SecurityTransaction2[] securities;

    public String getAuthToken ()
    {
        return authToken;
    }

    public void setAuthToken (String authToken)
    {
        this.authToken = authToken;
    }

    public void setSecurities(SecurityTransaction2[] securities) {
        this.securities = securities;
    }

    public String getMessage ()
    {
        return message;
    }

    public void setMessage (String message)
    {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SecurityTransaction2[] getSecurities() {
        return securities;
    }

    public String getStatus ()
    {
        return status;
    }

    /**
     * Compares status ignoring letter case, so SUCCESS and Success both return true. Any other
     * text, an empty status included, returns false.
     */
    public boolean isSuccess(){
        return status.equalsIgnoreCase("success");
    }

    @Override
    public String toString()
    {
        return "ClassPojo [message = "+message+", status = "+status+", authToken = "+authToken+", securities = "+ securities +"]";
    }
}
