/*
 * Holds a single float, 0 until set, so that a method can hand a value back through its argument.
 */
package results;

/**
 * Mutable float holder, filled in by a method that returns its result through a parameter.
 */
public class FloatResult {
    private float value;

    public float floatValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
