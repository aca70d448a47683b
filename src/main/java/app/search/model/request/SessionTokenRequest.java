/*
 * Gson request body that carries only the auth token under the JSON key "authToken".
 */
package app.search.model.request;

import com.google.gson.annotations.SerializedName;

public class SessionTokenRequest {


	@SerializedName("authToken")
	String authToken;

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
