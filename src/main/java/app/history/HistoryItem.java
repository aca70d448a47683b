/*
 * A mutable row, filled field by field through setters and read by SecuritiesHistoryAdapter
 * through getters. The timestamp both groups rows under a header and supplies the header's date.
 * Fields that have only setters are stored but never read in this class.
 */
package app.history;

/**
 * One row of the securities history list. The click handlers send code as the transaction id,
 * memo as the transaction code and extra as the operation code; the row shows symbol, translation
 * (description) and volume under a date header keyed by timestamp.
 */
public class HistoryItem {

    /**
     * Only one kind of row exists, so type holds this constant or null when never set.
     */
    public enum ItemType {
        TRANSACTION_ITEM
    }

    /**
     * Epoch milliseconds; SecuritiesHistoryAdapter uses it as the header id, so rows meant for one
     * header need the same value.
     */
    long timestamp;
    /**
     * subtitle, label, detail and sectionTitle have setters but no getters here.
     */
    String subtitle;
    String label;
    String translation;
    String detail;
    /**
     * Shown in the first column of the row.
     */
    String symbol;
    /**
     * Shown as text, so any formatting is applied before it is set.
     */
    String volume;
    String sectionTitle;
    String code;
    String memo;
    String extra;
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

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setType(ItemType type) {
        this.type = type;
    }
}
