/*
 * Mutable wrapper around a single string, which may be null.
 */
package app.response;

public class ValueHolder {

	String value;

	public ValueHolder(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
