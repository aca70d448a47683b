package app.account.model;

/**
 * Model for positionDetails list object.
 */
public interface Row {

    /**
     * True for section header rows and false for detail rows.
     */
    public boolean isSection();
}
