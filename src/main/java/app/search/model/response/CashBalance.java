/*
 * A Gson-mapped pair of total and currently available cash, both kept as unparsed strings.
 */
package app.search.model.response;

import com.google.gson.annotations.SerializedName;

public class CashBalance{
    @SerializedName("totalCashBalance")
    String totalCashBalance;
    @SerializedName("currentAvailableCash")
    String currentAvailableCash;
	/**
	 * The available figure is read straight from "currentAvailableCash" with no arithmetic against
	 * the total.
	 */
	public String getCurrentAvailableCash() {
		return currentAvailableCash;
	}
	public void setCurrentAvailableCash(String currentAvailableCash) {
		this.currentAvailableCash = currentAvailableCash;
	}
	public String getTotalCashBalance() {
		return totalCashBalance;
	}
	public void setTotalCashBalance(String totalCashBalance) {
		this.totalCashBalance = totalCashBalance;
	}

    
}
