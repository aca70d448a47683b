/*
 * Holds the sell side of an instruction as plain strings, all null until set, with no checks or
 * conversion in any setter. The entry form fills symbol and quantity on submit, and the detail and
 * process screens read the object back after it travels in a Bundle as a Serializable under
 * TRANSACTION_OBJECT.
 */
package app.norvonex.model;

import java.io.Serializable;

public class SellTransaction implements Serializable {
    /**
     * No serialVersionUID is declared, so adding, removing or retyping any of these fields changes
     * the computed one and copies serialized earlier no longer load.
     */
    String tradeDate,
            accountTitle,
            beneficialHolder,
            amount,
            quantity,
            securityBalance,
            symbol;

    public String getAccountTitle() {
        return accountTitle;
    }

    public void setAccountTitle(String accountTitle) {
        this.accountTitle = accountTitle;
    }

    public String getBeneficialHolder() {
        return beneficialHolder;
    }

    public void setBeneficialHolder(String beneficialHolder) {
        this.beneficialHolder = beneficialHolder;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getSecurityBalance() {
        return securityBalance;
    }

    public void setSecurityBalance(String securityBalance) {
        this.securityBalance = securityBalance;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }
}
