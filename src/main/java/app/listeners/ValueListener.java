/*
 * Callback receiving a changed value as an untyped Object, which receivers must cast.
 */
package app.listeners;

public interface ValueListener {
    void onValueChanged(Object value);
}
