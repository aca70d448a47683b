/*
 * Holds one mutable Date, null until setDate is called; the setter keeps the caller's instance.
 */
package app.json.model;

import java.util.Date;

/**
 * A date that GsonProvider reads and writes in its own text format.
 */
public class DateTimeValue {

    private Date date;

    public DateTimeValue() {
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
