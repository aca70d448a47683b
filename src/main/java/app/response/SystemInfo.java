/*
 * Gson-mapped pair of strings; the JSON key for the os field is the uppercase "OS".
 */
package app.response;

import com.google.gson.annotations.SerializedName;

public class SystemInfo {

	@SerializedName("OS")
	String os;

	@SerializedName("signature")
	String signature;

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

}
