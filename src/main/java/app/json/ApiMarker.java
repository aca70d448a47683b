/*
 * Interface with no methods or constants; it declares a type only.
 */
package app.json;

public interface ApiMarker {
}
