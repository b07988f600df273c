package app.waypoint;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

import app.ixtatro.AppUtils;

/**
 * Representation of a waypoint group, possibly loaded from a database.
 */
public class WaypointGroup {

    private WaypointDatabase database;             ///< Database this group belongs to (may be null)
    private String name;                           ///< Group name (which may be null for the user waypoints)
    private String label;                          ///< Group label
    private Date startDate;                        ///< Start date from the header
    private Date endDate;                          ///< End date from the header
    private int pointCount;                        ///< Number of waypoints in the group
    private int routeCount;                        ///< Number of routes in the group
    /**
     * Display toggle changed through setEnabled and saved as a preference by the manager. It is
     * separate from the visible flag.
     */
    private boolean enabled = true;                ///< Is the group enabled for display?
    /**
     * Only the labelled constructor sets this flag, and nothing changes it afterwards.
     */
    private boolean visible = false;               ///< Visibility flag given at creation
    private ArrayList<Waypoint> waypoints;         ///< Waypoints in this database group

    /**
     * Create a waypoint group (either for a custom database or the user waypoints).
     */
    public WaypointGroup(WaypointDatabase db) {
        database = db;
        waypoints = new ArrayList<>();
    }

    /**
     * Read group data from a custom database header.
     * @param docData       Header data
     */
    public void readHeader(byte[] docData) {
        // The header must hold at least 32 bytes: name 0-16, start date 16-20, end date 20-24,
        // point count 24-28, route count 28-32.
        name = readString(AppUtils.subBytes(docData, WPT_HDR_GROUPNAME_OFFSET, WPT_HDR_GROUPNAME_OFFSET+WPT_HDR_GROUPNAME_LEN));
        startDate = readDate(AppUtils.subBytes(docData,WPT_HDR_STARTDATE_OFFSET,WPT_HDR_STARTDATE_OFFSET+WPT_HDR_STARTDATE_LEN));
        endDate = readDate(AppUtils.subBytes(docData,WPT_HDR_ENDDATE_OFFSET,WPT_HDR_ENDDATE_OFFSET+WPT_HDR_ENDDATE_LEN));
        // Counts pass through reverseBytes before bytesToInt, as the dates do in readDate, and a new
        // integer field needs the same treatment.
        pointCount = AppUtils.bytesToInt(AppUtils.reverseBytes(AppUtils.subBytes(docData,WPT_HDR_POINTCOUNT_OFFSET,WPT_HDR_POINTCOUNT_OFFSET+WPT_HDR_POINTCOUNT_LEN)));
        routeCount = AppUtils.bytesToInt(AppUtils.reverseBytes(AppUtils.subBytes(docData,WPT_HDR_ROUTECOUNT_OFFSET,WPT_HDR_ROUTECOUNT_OFFSET+WPT_HDR_ROUTECOUNT_LEN)));
        // A non-zero count replaces the list with a new empty one, so any waypoints added before
        // this call are dropped. With both counts zero the existing list is kept.
        if ((pointCount > 0) || (routeCount > 0)) {
            waypoints = new ArrayList<>();
        }
    }

    /**
     * Get the visibility flag given at creation.
     * @return              True if visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Get the label for this group.
     * @return              Label (may be null)
     */
    public String getLabel() {
        return label;
    }

    /**
     * Read a string from a byte array.
     * @param strData       Array of data
     * @return              String
     */
    private String readString(byte[] strData) {
        return AppUtils.decodeString(strData);
    }

    /*
     * Read a date value from a byte array.
     */
    private Date readDate(byte[] timeData) {
        // ByteBuffer reads big-endian, so the bytes are swapped first. Fewer than 4 bytes makes
        // getInt throw BufferUnderflowException.
        int timestamp = ByteBuffer.wrap(AppUtils.reverseBytes(timeData)).getInt();
        return AppUtils.timestampToDate(timestamp);
    }

    /**
     * Get the containing database for this group (if any).
     * @return              Database (or null)
     */
    public WaypointDatabase getDatabase() {
        return database;
    }

    /**
     * Is this group enabled for display?
     * @return              True if enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Get the group name (possibly null).
     * @return              Group name
     */
    public String getName() {
        return name;
    }

    /**
     * Add a waypoint to this group.
     * @param wpt   Waypoint to add
     */
    public void addWaypoint(Waypoint wpt) {
        // There is no duplicate check, so the same waypoint can be added twice.
        waypoints.add(wpt);
    }

    /**
     * Add multiple waypoints to this group.
     * @param points        Waypoints to add
     */
    public void addWaypoints(ArrayList<Waypoint> points) {
        waypoints.addAll(points);
    }

    /**
     * Remove a waypoint from this group.
     * @param wpt           Waypoint to remove
     */
    public void removeWaypoint(Waypoint wpt) {
        // Only the first equal element is removed, and a waypoint not in the list is ignored.
        waypoints.remove(wpt);
    }

    /**
     * Update the group enable state.
     * @param enable        Enable state
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Read the group label.
     * @param groupData     Data array
     * @param labelOffset   Offset of the label in the array
     */
    public void readLabel(byte[] groupData, int labelOffset) {
        label = AppUtils.readLabel(groupData, labelOffset);
    }

    /**
     * Create a labelled group.
     * @param db            Containing waypoint database
     * @param label         Group label
     * @param visible       Initial visibility setting
     */
    public WaypointGroup(WaypointDatabase db, String label, boolean visible) {
        // The argument becomes the label and name stays null. The manager therefore stores this
        // group's enable state under the shared "GrpNull" key.
        this(db);
        this.label = label;
        this.visible = visible;
    }

    /**
     * Get the list of waypoints in the group.
     * @return              The list of waypoints
     */
    public ArrayList<Waypoint> getWaypoints() {
        // This is the group's own list, so changes made by the caller change the group.
        return waypoints;
    }

    /*
     * Custom header layout.
     */
    private int WPT_HDR_GROUPNAME_OFFSET = 0;       ///< Group name offset
    /**
     * Each offset is the previous offset plus its length, so change them together.
     */
    private int WPT_HDR_GROUPNAME_LEN = 16;         ///< Group name length
    private int WPT_HDR_STARTDATE_OFFSET = 16;      ///< Start date timestamp offset
    private int WPT_HDR_STARTDATE_LEN = 4;          ///< Start date timestamp length
    private int WPT_HDR_ENDDATE_OFFSET = 20;        ///< End date timestamp offset
    private int WPT_HDR_ENDDATE_LEN = 4;            ///< End date timestamp length
    private int WPT_HDR_POINTCOUNT_OFFSET = 24;     ///< Number of points offset
    private int WPT_HDR_POINTCOUNT_LEN = 4;         ///< Number of points length
    private int WPT_HDR_ROUTECOUNT_OFFSET = 28;     ///< Number of routes offset
    private int WPT_HDR_ROUTECOUNT_LEN = 4;         ///< Number of routes length

    /**
     * Get the number of waypoints in the group.
     * @return              Number of waypoints in the group
     */
    public int getWaypointCount() {
        // This is the actual list size, which may differ from the header's pointCount.
        return waypoints.size();
    }

    /**
     * Get the number of points in the group, according to the header.
     * @return              Number of points in the group
     */
    public int getPointCount() {
        return pointCount;
    }

    /**
     * Get the number of routes in the group, according to the header.
     * @return              Number of routes in the group
     */
    public int getRouteCount() {
        return routeCount;
    }
}
