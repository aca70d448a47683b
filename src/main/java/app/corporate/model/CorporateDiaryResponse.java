/*
 * Top-level reply for the diary list, filled by Gson: a status, a message, an auth token and an
 * array of CorporateDiaryItem rows.
 */
package app.corporate.model;

import com.google.gson.annotations.SerializedName;

public class CorporateDiaryResponse
{
    /**
     * Reads the lower-case "message" key, while CorporateDiaryResult reads "Message", and Gson
     * matches keys case-sensitively.
     */
    @SerializedName("message")
    private String message;

    /**
     * Stays null when the key is absent, and since the adapter takes an ArrayList, the array has
     * to be wrapped first, as in new ArrayList<>(Arrays.asList(array)).
     */
    @SerializedName("corporateActionDiaryList")
    private CorporateDiaryItem[] corporateActionDiaryList;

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

    public void setCorporateActionDiaryList(CorporateDiaryItem[] corporateActionDiaryList){
        this.corporateActionDiaryList = corporateActionDiaryList;
    }
    public void setMessage(String message){
        this.message = message;
    }
    public CorporateDiaryItem[] getCorporateActionDiaryList(){
        return this.corporateActionDiaryList;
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
     * Ignores case, so "SUCCESS" and "Success" both count, and any other text such as "failure"
     * gives false.
     */
    public boolean isSuccess(){
        if (status.equalsIgnoreCase("success"))
            return true;
        else
            return false;
    }


    @Override
    public String toString()
    {
        return "ClassPojo [message = "+message+", corporateActionDiaryList = "+corporateActionDiaryList+", status = "+status+", authToken = "+authToken+"]";
    }



}
