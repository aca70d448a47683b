/*
 * Holds a login reply that Gson fills from the JSON keys named in each @SerializedName, including
 * "Message" with a capital M. The two boolean helpers read the string fields directly, so they
 * throw a NullPointerException if status or isIAS was missing from the JSON.
 */
package app.auth.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse{

	@SerializedName("status")
 	private String status;

	@SerializedName("Message")
	private String message;

	@SerializedName("authToken")
 	private String authToken;

	@SerializedName("userInfo")
	private UserInfo userInfo;

	@SerializedName("isIAS")
	private String isIas;

	public String getAuthToken() {
		return authToken;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setIsIas(String isIas) {
		this.isIas = isIas;
	}

	public boolean isIas() {
		// True for "Yes" or "true" in any letter case. Any other text, such as "no" or "1", gives
		// false.
		return isIas.equalsIgnoreCase("Yes")||isIas.equalsIgnoreCase("true");
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public boolean isSuccess() {
		// The match ignores case, so "SUCCESS" and "Success" both count as success.
		return status.equalsIgnoreCase("success");
	}

	@Override
 	public String toString(){
		return 
			"ClassPojo [status = "+status+", Message = "+message+", authToken = "+authToken+", userInfo = "+userInfo+", isIAS = "+isIas+"]";
		}
}
