/*
 * Gson-mapped status reply in which the SerializedName annotations bind the JSON keys message,
 * status, currentMajorVersion and authToken to the fields, and Gson fills them by reflection.
 * isSuccess reads status, and toString leaves authToken out.
 */
package app.response;

import com.google.gson.annotations.SerializedName;

public class StatusResponse{

	@SerializedName("message")
	private String message;

	@SerializedName("status")
	private String status;

	@SerializedName("currentMajorVersion")
	private String currentMajorVersion;

	/**
	 * It has no setter, so only deserialization fills it.
	 */
	@SerializedName("authToken")
	private String authToken;

	public String getAuthToken() {
		return authToken;
	}

	/**
	 * Requires status to be non-null. Case is ignored, so "SUCCESS" also counts.
	 */
	public boolean isSuccess() {
		return status.equalsIgnoreCase("success");
	}

	public String getCurrentMajorVersion() {
		return currentMajorVersion;
	}

	public void setCurrentMajorVersion(String currentMajorVersion) {
		this.currentMajorVersion = currentMajorVersion;
	}

	public String getMessage(){
		return message;
	}
	public void setMessage(String message){
		this.message = message;
	}
	public String getStatus(){
		return status;
	}
	public void setStatus(String status){
		this.status = status;
	}
	@Override
	public String toString(){
		return 
				"ClassPojo [message = "+message+", status = "+status+", currentMajorVersion = "+currentMajorVersion+"]";
	}

}
