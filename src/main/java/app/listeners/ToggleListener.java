/*
 * Callback pair notified when something opens and when it closes.
 */
package app.listeners;

public interface ToggleListener {

    void onOpen();

    void onClose();
}
