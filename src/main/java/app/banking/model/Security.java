/*
 * Gson fills the five fields from each element of the securities lookup reply. Only getters are
 * public, so the values stay as sent.
 */
package app.banking.model;

import com.google.gson.annotations.SerializedName;

/**
 * One security a portfolio transfer can pick, with its balances.
 */
public class Security {

    /**
     * Available and net balance are separate keys, and neither is derived from the other.
     */
    @SerializedName("availableBalance")
    String availableBalance;

    @SerializedName("netBalance")
    String netBalance;

    /**
     * The id and the symbol are stored side by side, so a caller can show the symbol and send the
     * id.
     */
    @SerializedName("securityId")
    String securityId;

    @SerializedName("securitySymbol")
    String securitySymbol;

    @SerializedName("securityName")
    String securityName;

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getNetBalance() {
        return netBalance;
    }

    public String getSecurityId() {
        return securityId;
    }

    public String getSecuritySymbol() {
        return securitySymbol;
    }

    public String getSecurityName() {
        return securityName;
    }
}
