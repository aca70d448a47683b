/*
 * Gson request body asking for a number of records for a transaction description id and security
 * id, sent with the auth token.
 */
package app.search.model.request;

import com.google.gson.annotations.SerializedName;

public class TransactionDescRequest {

	@SerializedName("transactionDescId")
	String transactionDescId;
	@SerializedName("securityId")
	String securityId;
	/**
	 * The count is a String, so Gson writes it quoted, for example "25".
	 */
	@SerializedName("noOfRecords")
    String noOfRecords;
	@SerializedName("authToken")
    String authToken;
	public String getAuthToken() {
		return authToken;
	}
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	public String getNoOfRecords() {
		return noOfRecords;
	}
	public void setNoOfRecords(String noOfRecords) {
		this.noOfRecords = noOfRecords;
	}
	public String getSecurityId() {
		return securityId;
	}
	public void setSecurityId(String securityId) {
		this.securityId = securityId;
	}
	public String getTransactionDescId() {
		return transactionDescId;
	}
	public void setTransactionDescId(String transactionDescId) {
		this.transactionDescId = transactionDescId;
	}


	
}
