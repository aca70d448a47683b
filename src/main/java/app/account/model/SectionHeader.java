/*
 * A Row whose isSection is true; PositionDetailAdapter gives it view type 0 and shows only its
 * title, leaving total unread.
 */
package app.account.model;

public class SectionHeader implements Row {

    private String title;
    private int total;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    public int getTotal() {
        return total;
    }

    public String getTitle() {
        return title;
    }
}
