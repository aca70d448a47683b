/*
 * Carries the user details nested under the userInfo key of a login reply. Gson reads each field
 * as a plain string, so the two date fields are kept exactly as sent and never parsed. The getters
 * and setters only pass values through, and toString prints all five fields.
 */
package app.auth.response;

import com.google.gson.annotations.SerializedName;

public class UserInfo{

	@SerializedName("lastLogin")
 	private String lastLogin;

	@SerializedName("lastInvalidLoginDate")
	private String lastInvalidLoginDate;

	@SerializedName("email")
	private String email;

	@SerializedName("name")
 	private String name;

	@SerializedName("number")
 	private String number;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLastInvalidLoginDate() {
		return lastInvalidLoginDate;
	}

	public void setLastInvalidLoginDate(String lastInvalidLoginDate) {
		this.lastInvalidLoginDate = lastInvalidLoginDate;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
 	public String toString(){
		// Uses the same "ClassPojo" prefix as LoginResponse, so the printed text does not say
		// which class produced it.
		return 
			"ClassPojo [lastLogin = "+lastLogin+", lastInvalidLoginDate = "+lastInvalidLoginDate+", email = "+email+", name = "+name+", number = "+number+"]";
		}
}
