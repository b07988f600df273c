/*
 * Keeps user waypoints in one SQLite table of the app, one row per waypoint keyed by its UUID
 * string. loadAll rebuilds Waypoints from all rows in creation order and marks them user
 * waypoints; save writes every field and replaces any row with the same id, so one call covers
 * insert and update; delete removes the row by id. Dates are stored as milliseconds.
 */
package app.waypoint;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * The user waypoint table (SQLite database "Seltefen.WptDB.User.db" of the app).
 */
public class WaypointStorage extends SQLiteOpenHelper {

    private static final String TABLE = "waypoints";
    private final WaypointManager manager;

    public WaypointStorage(WaypointManager manager, Context context) {
        // Schema version 1; onUpgrade does nothing, so a higher version would keep the old table
        // as it is.
        super(context, "Seltefen.WptDB.User.db", null, 1);
        this.manager = manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // loadAll reads columns by index 0 to 11, so this column order must stay as it is.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, created INTEGER, modified INTEGER,"
                + " lat REAL, lon REAL, name TEXT, description TEXT, comment TEXT,"
                + " flags INTEGER, symbol INTEGER, colour INTEGER, mob INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Add every stored user waypoint to the list.
     * @param waypoints     List to add to
     * @param style         Style given to the waypoints
     */
    public void loadAll(ArrayList<Waypoint> waypoints, WaypointStyle style) {
        // A null column list returns every column in table order, which the indexes below rely on;
        // rows come sorted by creation time.
        try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "created")) {
            while (c.moveToNext()) {
                // Every row becomes a user waypoint; mob is stored as 0 or 1 and any non-zero
                // value reads as true.
                Waypoint wpt = new Waypoint(manager, UUID.fromString(c.getString(0)),
                        new Date(c.getLong(1)), new Date(c.getLong(2)), c.getDouble(3), c.getDouble(4),
                        c.getString(5), c.getString(6), c.getString(7),
                        c.getInt(8), c.getInt(9), c.getInt(10), true, c.getInt(11) != 0);
                wpt.setStyle(style);
                waypoints.add(wpt);
            }
        }
    }

    /** Insert the waypoint, or replace its stored row. */
    public void save(Waypoint wpt) {
        ContentValues values = new ContentValues();
        values.put("id", wpt.getId().toString());
        // created and modified must be set, as getTime on a null date would throw
        // NullPointerException.
        values.put("created", wpt.created.getTime());
        values.put("modified", wpt.modified.getTime());
        values.put("lat", wpt.getLatitude());
        values.put("lon", wpt.getLongitude());
        values.put("name", wpt.getName());
        values.put("description", wpt.getDescription());
        values.put("comment", wpt.getComment());
        values.put("flags", wpt.flags);
        values.put("symbol", wpt.symbol);
        values.put("colour", wpt.colour);
        values.put("mob", wpt.isMob() ? 1 : 0);
        // A row with the same id primary key is replaced, so saving an existing waypoint updates
        // it in place.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(Waypoint wpt) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{wpt.getId().toString()});
    }
}
