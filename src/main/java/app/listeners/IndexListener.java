/*
 * Callback invoked with the new value when a selected index changes.
 */
package app.listeners;

public interface IndexListener {
    void onIndexChanged(int index);
}
