package app.norvonex.model;

import java.io.Serializable;

/**
 * Buy-side norvonex details, passed between screens in a Bundle as a Serializable. No
 * serialVersionUID is declared, so changing the fields changes the computed one and copies
 * serialized before cannot be read back.
 */
public class BuyTransaction implements Serializable {
    String tradeDate,
            accountTitle,
            beneficialHolder,
            amount,
            availableCash,
            symbol;

    public String getAccountTitle() {
        return accountTitle;
    }

    public void setAccountTitle(String accountTitle) {
        this.accountTitle = accountTitle;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAvailableCash() {
        return availableCash;
    }

    public void setAvailableCash(String availableCash) {
        this.availableCash = availableCash;
    }

    public String getBeneficialHolder() {
        return beneficialHolder;
    }

    public void setBeneficialHolder(String beneficialHolder) {
        this.beneficialHolder = beneficialHolder;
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
