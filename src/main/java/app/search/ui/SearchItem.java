/*
 * Holds a search entry's title, code and subtitle; SearchAdapter filters and displays only the
 * title.
 */
package app.search.ui;

public class SearchItem {

    String title;
    String code;
    String subtitle;

    /**
     * Leaves code and subtitle null.
     */
    public SearchItem(String title) {
        this.title = title;
    }

    /**
     * The arguments are title, code and subtitle, in that order, although the fields are assigned
     * in another order.
     */
    public SearchItem(String title, String code, String subtitle) {

        this.title = title;
        this.subtitle = subtitle;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSubtitle () {
        return subtitle;
    }

    public void setSubtitle (String subtitle) {
        this.subtitle = subtitle;
    }
}
