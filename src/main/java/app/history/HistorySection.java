/*
 * A mutable row, filled field by field through setters and read by HistoryAdapter through getters.
 * Fields that share a name with HistoryItem fields, such as volume and extra, hold different
 * things here. Handler code has to map the two row types separately.
 */
package app.history;

/**
 * One row of the cash history list. The click handlers read the transaction id from volume, the
 * transaction code from extra and the operation code from note; the row shows translation
 * (description) and amount under a date header keyed by timestamp.
 */
public class HistorySection {

    /**
     * Only one kind of row exists, so type holds this constant or null when never set.
     */
    public enum ItemType {
        TRANSACTION_ITEM
    }

    /**
     * Epoch milliseconds; HistoryAdapter uses it as the header id, so rows meant for one header
     * need the same value.
     */
    long timestamp;
    String subtitle;
    /**
     * Shown as text, so any sign or currency formatting is applied before it is set.
     */
    String amount;
    String note;
    String extra;
    /**
     * title, subtitle and symbol have setters but no getters here.
     */
    String title;
    String volume;
    String symbol;
    String translation;
    /**
     * Settable only; no getter exists in this class.
     */
    ItemType type;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setType(ItemType type) {
        this.type = type;
    }
}
