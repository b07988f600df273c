/*
 * A mutable holder for one string that a callee writes and its caller reads afterwards.
 */
package results;

/**
 * Mutable string holder, filled in by a method that returns its result through a parameter. Starts
 * empty, never null.
 */
public class StringResult {
    private String value = "";

    public String stringValue() {
        return value;
    }

    public void setValue(String value) {
        // Mapping null to empty lets callers use the value without a null check.
        this.value = (value != null) ? value : "";
    }
}
