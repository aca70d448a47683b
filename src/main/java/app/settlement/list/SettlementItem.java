/*
 * Holds one settlement row's data: text fields for amount, cash amount, item name, category,
 * reference, subtitle, date label and extra, plus a timestamp in epoch milliseconds. It also holds
 * a TransactionType that decides which row layout SettlementAdapter uses. Values are stored as
 * given, with no parsing or checks.
 */
package app.settlement.list;

public class SettlementItem {
    private String amount;
    private String category;
    /**
     * Boxed, so it stays null until a setter runs, and getTimestamp then returns null, which
     * throws in any caller that unboxes it.
     */
    private Long timestamp;
    private String dateLabel;
    private String reference;
    private String subtitle;
    private String itemName;
    private String cashAmount;

    /**
     * The adapter handles TRANSACTION_ITEM and TRANSACTION_CASH explicitly and renders any other
     * value, including TRANSCATION_SECTION, in its date-header layout.
     */
    public enum TransactionType {
        TRANSACTION_ITEM,
        TRANSCATION_SECTION,
        TRANSACTION_CASH
    }

    private TransactionType type;
    private String extra;

    public String getCashAmount() {
        return cashAmount;
    }

    /**
     * The primitive overload is chosen for long arguments such as Date.getTime() results, while
     * the Long overload below takes boxed values and may store null.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }


    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;

    }

    public void setCashAmount(String cashAmount) {
        this.cashAmount = cashAmount;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * @return The amount
     */
    public String getAmount() {
        return amount;
    }


    /**
     * @param amount The amount
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * @return The subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @param subtitle The subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * @return The reference
     */
    public String getReference() {
        return reference;
    }

    /**
     * @param ref The reference
     */
    public void setReference(String ref) {
        this.reference = ref;
    }

    /**
     * @return The dateLabel
     */
    public String getDateLabel() {
        return dateLabel;
    }

    /**
     * @param dateLabel The dateLabel
     */
    public void setDateLabel(String dateLabel) {
        this.dateLabel = dateLabel;
    }

    /**
     * @return The category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @param category The category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @return The timestamp
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * @param extra The extra
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * @return The type
     */
    public TransactionType getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

}
