/*
 * Parses one waypoint database file into WaypointGroups of locked Waypoints. The static readHeader
 * reads only enough bytes for the header and its comment, for listing files cheaply. load reads
 * the whole file, takes the database id from the header title, then walks groups and points with a
 * little-endian ByteBuffer whose position is moved past each variable-length comment and label.
 * Any failure clears the groups and returns false. scanned and enabled are plain flags that
 * callers set and read.
 */
package app.waypoint;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import app.ixtatro.AppUtils;
import app.ixtatro.DatabaseFile;

/**
 * A waypoint database file (".db" in a chart index cell). Little-endian throughout:
 * <pre>
 * 0x00  52-byte header read by DatabaseHeader (its record count = number of groups)
 * 0x34  comment: one length byte, then Latin-1 text
 * then per group:
 *   32-byte group header read by WaypointGroup (its point count = number of waypoints),
 *   label (length byte, Latin-1),
 *   then per waypoint: 16-byte id (laid out as the header title), double latitude,
 *   double longitude (radians), int time (seconds, as the header dates), name and description
 *   (length byte, Latin-1 each).
 * </pre>
 */
public class WaypointDatabase {

    /**
     * 0x34 is 52, the header size; the comment's length byte sits right at this offset.
     */
    private static final int HEADER_LEN = 0x34;
    private static final int GROUP_HEADER_LEN = 32;

    private final WaypointManager manager;
    private final int typeId;
    private final int groupId;
    private UUID id;
    /**
     * Both flags start true and are changed only through their setters.
     */
    private boolean scanned = true;
    private boolean enabled = true;
    private final ArrayList<WaypointGroup> groups = new ArrayList<>();

    /**
     * @param typeId        Chart index cell row
     * @param groupId       Chart index cell column
     */
    public WaypointDatabase(WaypointManager manager, Context context, int typeId, int groupId) {
        this.manager = manager;
        this.typeId = typeId;
        this.groupId = groupId;
    }

    /**
     * Read the header and comment of a database file.
     * @return              False when the file cannot be read or is too short for its header
     */
    public static boolean readHeader(DatabaseFile file, DatabaseHeader header) {
        try {
            // 52 + 256 = 308 bytes covers the header, the comment's length byte and the longest
            // comment of 255 bytes.
            return readHeader(readBytes(file, HEADER_LEN + 256), header);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean readHeader(byte[] data, DatabaseHeader header) {
        try {
            // At least one byte past the header is needed for the comment length; runtime errors
            // from parsing malformed bytes are turned into false below.
            if (data.length <= HEADER_LEN || !header.parse(data)) {
                return false;
            }
            header.readComment(data, HEADER_LEN);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /* The first max bytes of the file (all of it when shorter). */
    private static byte[] readBytes(DatabaseFile file, int max) throws IOException {
        // The minimum is taken before the cast, so even Integer.MAX_VALUE as max gives a valid
        // array size; a 100-byte file with max 308 gives 100 bytes.
        byte[] data = new byte[(int) Math.min(file.length(), max)];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file.getFile()))) {
            in.readFully(data);
        }
        return data;
    }

    /**
     * Read the groups and waypoints of the file.
     * @return              False when the file cannot be read or is cut short
     */
    public boolean load(DatabaseFile file) {
        DatabaseHeader header = new DatabaseHeader();
        try {
            // The whole file is needed because group and point sizes vary and are only known while
            // reading.
            byte[] data = readBytes(file, Integer.MAX_VALUE);
            if (!readHeader(data, header)) {
                return false;
            }
            String title = header.getTitle();
            // Drops the title's first and last characters before parsing; a title that is not a
            // UUID throws IllegalArgumentException, which the catch below turns into false.
            id = UUID.fromString(title.substring(1, title.length() - 1));
            ByteBuffer buff = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            // Skips header, length byte and comment, one byte per Latin-1 character: a
            // 10-character comment puts the first group at 52 + 1 + 10 = 63.
            buff.position(HEADER_LEN + 1 + header.getComment().length());
            for (int g = 0; g < header.getRecordCount(); g++) {
                WaypointGroup group = new WaypointGroup(this);
                int start = buff.position();
                // The 32 group header bytes are handed over as a separate array starting at the
                // current position.
                group.readHeader(AppUtils.subBytes(data, start, start + GROUP_HEADER_LEN));
                group.readLabel(data, start + GROUP_HEADER_LEN);
                // With a 5-character label the first waypoint starts at start + 32 + 1 + 5 = start
                // + 38.
                buff.position(start + GROUP_HEADER_LEN + 1 + group.getLabel().length());
                for (int p = 0; p < group.getPointCount(); p++) {
                    // readWaypoint advances the buffer, so after the last point the position is at
                    // the next group header.
                    group.addWaypoint(readWaypoint(buff));
                }
                groups.add(group);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            // Groups added before the error are dropped, so a failed load leaves no partial list.
            groups.clear();
            return false;
        }
    }

    /* A database waypoint: shown and locked, not a user waypoint. */
    private Waypoint readWaypoint(ByteBuffer buff) {
        // Reads 16 id bytes, two 8-byte doubles and a 4-byte time, 36 fixed bytes, then two
        // length-prefixed texts; a short file ends in BufferUnderflowException, caught by load.
        UUID wptId = AppUtils.readUuid(buff);
        double lat = buff.getDouble();
        double lon = buff.getDouble();
        Date time = AppUtils.timestampToDate(buff.getInt());
        // Masking with 0xff turns the signed length byte into 0 to 255, so lengths above 127 are
        // not negative.
        String name = AppUtils.readLatin1String(buff, buff.get() & 0xff);
        String description = AppUtils.readLatin1String(buff, buff.get() & 0xff);
        // The file time serves as both created and modified; symbol and colour 0 mean the style's
        // own, and flags 3 make the point shown and locked but not editable.
        Waypoint wpt = new Waypoint(manager, wptId, time, time, lat, lon, name, description, null,
                Waypoint.FLAG_VISIBLE | Waypoint.FLAG_LOCKED, 0, 0, false, false);
        wpt.setStyle(manager.getDefaultStyle());
        return wpt;
    }

    public UUID getId() {
        return id;
    }

    public ArrayList<WaypointGroup> getGroups() {
        return groups;
    }

    /** All waypoints of all groups. */
    public ArrayList<Waypoint> getWaypoints() {
        // A new list on each call, in group order and then point order; changing it does not
        // change the groups.
        ArrayList<Waypoint> all = new ArrayList<>();
        for (WaypointGroup group : groups) {
            all.addAll(group.getWaypoints());
        }
        return all;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public boolean isScanned() {
        return scanned;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getGroupId() {
        return groupId;
    }
}
