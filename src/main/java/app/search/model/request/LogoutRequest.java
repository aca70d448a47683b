/*
 * Gson request body that carries only the auth token under "authToken" for a logout call.
 */
package app.search.model.request;

import com.google.gson.annotations.SerializedName;

public class LogoutRequest {

	@SerializedName("authToken")
	String authToken;
	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
