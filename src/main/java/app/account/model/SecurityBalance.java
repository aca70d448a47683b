/*
 * Describes one security in an account: its symbol, identifier, name, and net and available
 * balances, all as strings bound by Gson to the JSON keys in the annotations. AccountSearchAdapter
 * filters lists of these by symbol and shows the identifier and name. It fills itself with copies
 * made by the copy constructor, so its entries are separate objects from those in the filtered
 * source list.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class SecurityBalance {

    @SerializedName("availableBalance")
    String availableBalance;

    @SerializedName("netBalance")
    String netBalance;

    @SerializedName("securityId")
    String securityId;

    @SerializedName("securityName")
    String securityName;

    @SerializedName("symbol")
    String symbol;

    /**
     * Leaves every field null until a setter or Gson assigns it.
     */
    public SecurityBalance() {

    }

    /**
     * Copies every field. Strings are immutable, so the copy shares no changeable state with
     * source. A null source throws NullPointerException.
     */
    public SecurityBalance(SecurityBalance source) {
        this.symbol = source.getSymbol();
        this.securityId = source.getSecurityId();
        this.securityName = source.getSecurityName();
        this.netBalance = source.netBalance;
        this.availableBalance = source.availableBalance;

    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getNetBalance() {
        return netBalance;
    }

    public void setNetBalance(String netBalance) {
        this.netBalance = netBalance;
    }

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public String getSecurityName() {
        return securityName;
    }

    public void setSecurityName(String securityName) {
        this.securityName = securityName;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
