/*
 * Callback with a single method that receives an action's outcome as a string.
 */
package app.listeners;

/**
 * Reports the result of an action as text.
 */
public interface ActionEvent {

    void onResult(String result);
}
