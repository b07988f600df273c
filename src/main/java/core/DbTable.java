/*
 * Immutable holder of one table reference; the int is stored and returned unchanged.
 */
package core;

/**
 * Reference to a table of a waypoint database file, as a 4-byte header field holds it.
 */
public class DbTable {

    private final int reference;

    public DbTable(int reference) {
        this.reference = reference;
    }

    public int getReference() {
        return reference;
    }
}
