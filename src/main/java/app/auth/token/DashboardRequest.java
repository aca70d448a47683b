/*
 * A request body that carries only an auth token, which Gson writes under the key authToken.
 */
package app.auth.token;

import com.google.gson.annotations.SerializedName;

public class DashboardRequest{

	@SerializedName("authToken")
	String authToken;

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
