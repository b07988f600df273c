/*
 * Holds a single int, 0 until set, written by a lookup and read back by its caller.
 */
package results;

/**
 * Mutable int holder, filled in by a method that looks up an index (an out-parameter).
 */
public class IndexResult {

    private int index;

    public int intValue() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
