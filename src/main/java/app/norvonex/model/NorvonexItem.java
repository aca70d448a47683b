package app.norvonex.model;

/**
 * One row of the norvonex list. All values are strings and stay null until set, and the adapter
 * never shows quantity.
 */
public class NorvonexItem {
    String accountNumber;
    String holderName;
    String quantity;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }
}
