/*
 * Gson request body asking for a number of records for a given operation and transaction code,
 * sent with the auth token.
 */
package app.search.model.request;

import com.google.gson.annotations.SerializedName;

public class RecordsRequest {

	/**
	 * The record count is a String, so Gson writes it quoted, for example "10" rather than 10.
	 */
	@SerializedName("noOfRecords")
	String noOfRecords;
	@SerializedName("operationCode")
	String operationCode;
	@SerializedName("transactionCode")
    String transactionCode;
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
	public String getOperationCode() {
		return operationCode;
	}
	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}
	public String getTransactionCode() {
		return transactionCode;
	}
	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}

	
}
