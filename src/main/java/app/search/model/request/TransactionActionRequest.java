/*
 * Gson request body naming one transaction by id, plus its operation and transaction codes and the
 * auth token.
 */
package app.search.model.request;

import com.google.gson.annotations.SerializedName;

public class TransactionActionRequest {

	/**
	 * It has the same four JSON keys as TransactionQueryRequest, so the two produce identical JSON
	 * for identical values.
	 */
	@SerializedName("transactionId")
	String transactionId;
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
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	
}
