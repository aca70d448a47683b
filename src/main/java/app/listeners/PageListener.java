/*
 * Callbacks for page start, selection by index, change events and end.
 */
package app.listeners;

public interface PageListener {

    void onPageStarted();

    void onPageSelected(int currentIndex);

    void onPageChanged(ActionEvent event);

    void onPageEnded();
}
