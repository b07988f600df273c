/*
 * Holds one waypoint's position, texts, flag bits and display style, and hands storage to its
 * WaypointManager. The position, name and description setters only stamp modified, while setMob
 * and setLocked write the waypoint through manager.saveWaypoint at once. WaypointStorage reads the
 * package-visible fields created, modified, flags, symbol and colour directly when it saves.
 * Database points are built locked and not as user waypoints, while user points carry whatever
 * their stored row holds.
 */
package app.waypoint;

import java.util.Date;
import java.util.UUID;

/**
 * A waypoint: a user waypoint, the MOB point, a bearing point or a point of a waypoint database.
 * Latitude and longitude are in radians.
 */
public class Waypoint {

    /** Flag bits: shown on the chart, locked against edits, editable by the user. */
    static final int FLAG_VISIBLE = 1;
    /**
     * The bits combine by OR: 1 | 2 = 3 is shown and locked, which is what WaypointDatabase gives
     * its points.
     */
    static final int FLAG_LOCKED = 2;
    static final int FLAG_EDITABLE = 4;

    private final WaypointManager manager;
    private final UUID id;
    final Date created;
    /**
     * Replaced with the current time by every text or position setter; created never changes after
     * construction.
     */
    Date modified;
    private double latitude;
    private double longitude;
    private String name;
    private String description;
    private String comment;
    /**
     * Package-visible so WaypointStorage can store the whole bit set; setLocked changes only the
     * lock bit and keeps the others.
     */
    int flags;
    final int symbol;
    final int colour;
    private final boolean userWaypoint;
    private boolean mob;
    /**
     * Null until setStyle is called; both loaders set it right after constructing the waypoint.
     */
    private WaypointStyle style;

    /**
     * @param manager       Owning manager
     * @param comment       Comment, or null for none
     * @param flags         FLAG_ bits
     * @param symbol        Symbol number (0 = the style's icon)
     * @param colour        Label colour (0 = the style's colour)
     * @param userWaypoint  Kept in the user waypoint table
     * @param mob           Is the MOB point
     */
    public Waypoint(WaypointManager manager, UUID id, Date created, Date modified,
                    double latitude, double longitude, String name, String description,
                    String comment, int flags, int symbol, int colour,
                    boolean userWaypoint, boolean mob) {
        this.manager = manager;
        this.id = id;
        this.created = created;
        this.modified = modified;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.description = description;
        this.comment = comment;
        this.flags = flags;
        this.symbol = symbol;
        this.colour = colour;
        this.userWaypoint = userWaypoint;
        this.mob = mob;
    }

    public UUID getId() {
        return id;
    }

    public void setStyle(WaypointStyle style) {
        this.style = style;
    }

    /** The waypoint's type (its display style). */
    public WaypointStyle getType() {
        return style;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        // The new position is stamped but not stored here; the caller must have it saved.
        modified = new Date();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        modified = new Date();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        modified = new Date();
    }

    public String getComment() {
        return comment;
    }

    public boolean isUserWaypoint() {
        return userWaypoint;
    }

    public boolean isMob() {
        return mob;
    }

    /** Stored at once, as is the lock. */
    public void setMob(boolean mob) {
        this.mob = mob;
        // The field is set before the save so the stored row carries the new value.
        manager.saveWaypoint(this);
    }

    public boolean isLocked() {
        return (flags & FLAG_LOCKED) != 0;
    }

    public void setLocked(boolean locked) {
        // With flags 5 (visible and editable), locking gives 5 | 2 = 7 and unlocking gives 7 & ~2
        // = 5, so the other bits survive.
        flags = locked ? (flags | FLAG_LOCKED) : (flags & ~FLAG_LOCKED);
        manager.saveWaypoint(this);
    }

    public boolean isEditable() {
        return (flags & FLAG_EDITABLE) != 0;
    }

    /** A locked waypoint may not be deleted. */
    public boolean isDeletable() {
        // Depends only on the lock bit, so database points, which come in locked, can never be
        // deleted.
        return !isLocked();
    }
}
