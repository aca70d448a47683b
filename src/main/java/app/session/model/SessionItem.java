/*
 * A mutable holder of three strings, each written by its own setter with no validation. Every
 * field stays null until its setter is called.
 */
package app.session.model;

/**
 * One instruction made in this session (portfolio transfer or Norvonex), kept in the app's
 * transaction list.
 */
public class SessionItem {

    private String symbol;
    private String transactionType;
    private String volume;

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
