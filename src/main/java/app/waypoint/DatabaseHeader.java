/*
 * Decodes the fixed-layout header block of a waypoint database from a byte array into typed
 * fields. parse keeps the array and runs private readers, each reading bytes at a constant offset
 * and converting them; the getters then expose the results. The comment and the field labels come
 * from other byte arrays through readComment and addField, separately from parse.
 */
package app.waypoint;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

import app.ixtatro.AppUtils;
import core.DbTable;

/**
 * Representation of a database header
 */
public class DatabaseHeader {

    private String title;                    ///< Database title
    private String comment;                  ///< Database comment
    /**
     * Raw header bytes assigned by parse; every private reader indexes into this array, so none of
     * them can run before parse has set it.
     */
    private byte[] data;
    private boolean loaded = false;
    private long fileId;
    private Date createdDate;                ///< Creation date
    private Date modifiedDate;               ///< Last modified date
    private int recordCount;
    private short headerFlags;
    private short recordSize;
    private short keyCount;
    private byte majorVersion;
    private DbTable firstTable;
    private DbTable secondTable;
    private byte minorVersion;
    /**
     * Labels appended by addField in call order; duplicates are kept and nothing here clears the
     * list.
     */
    private ArrayList<String> fields = new ArrayList<>();

    /**
     * Starting with an empty comment means getComment returns "" rather than null until
     * readComment is called.
     */
    public DatabaseHeader() {
        this.comment = "";
    }

    private int readRecordCount() {
        byte flds[] = AppUtils.subBytes(data, NUR_RECORD_COUNT_OFFSET,NUR_RECORD_COUNT_OFFSET+NUR_RECORD_COUNT_LEN);
        return AppUtils.bytesToInt(AppUtils.reverseBytes(flds));
    }

    private byte readMajorVersion() {
        return data[NUR_MAJOR_VERSION_OFFSET];
    }

    private byte readMinorVersion() {
        return data[NUR_MINOR_VERSION_OFFSET];
    }

    private long readFileId() {
        // Unlike the other numeric fields, the file id is read without reverseBytes, as a big-endian
        // long over bytes 4-12.
        return ByteBuffer.wrap(data,NUR_FILE_ID_OFFSET,NUR_FILE_ID_LEN).getLong();
    }

    private short readHeaderFlags() {
        byte flds[] = AppUtils.subBytes(data,NUR_HEADER_FLAGS_OFFSET,NUR_HEADER_FLAGS_OFFSET+NUR_HEADER_FLAGS_LEN);
        return AppUtils.bytesToShort(AppUtils.reverseBytes(flds));
    }

    private short readRecordSize() {
        byte flds[] = AppUtils.subBytes(data,NUR_RECORD_SIZE_OFFSET,NUR_RECORD_SIZE_OFFSET+NUR_RECORD_SIZE_LEN);
        return AppUtils.bytesToShort(AppUtils.reverseBytes(flds));
    }

    private short readKeyCount() {
        byte flds[] = AppUtils.subBytes(data,NUR_KEY_COUNT_OFFSET,NUR_KEY_COUNT_OFFSET+NUR_KEY_COUNT_LEN);
        return AppUtils.bytesToShort(AppUtils.reverseBytes(flds));
    }

    /**
     * Takes four bytes at fieldPos, passes them through reverseBytes, then lets ByteBuffer read
     * them as a big-endian int before converting the timestamp. Called with offsets 32 and 36, so
     * the array must hold at least 40 bytes.
     */
    private Date readDate(int fieldPos) {
        int fieldLen = 4;
        byte flds[] = AppUtils.subBytes(data,fieldPos,fieldPos+fieldLen);
        int timestamp = ByteBuffer.wrap(AppUtils.reverseBytes(flds)).getInt();
        return AppUtils.timestampToDate(timestamp);
    }

    public String getTitle() {
        return title;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public short getRecordSize() {
        return recordSize;
    }

    public String getComment() {
        return comment;
    }

    public short getHeaderFlags() {
        return headerFlags;
    }

    public DbTable getFirstTable() {
        return firstTable;
    }

    public byte getMajorVersion() {
        return majorVersion;
    }

    public short getKeyCount() {
        return keyCount;
    }

    private String readTitle() {
        return AppUtils.formatGuidAt(data, NUR_TITLE_OFFSET);
    }

    /**
     * Chooses offset 0 for table 1 or 28 for table 2 and decodes the 4-byte reference there; any
     * other tableNo leaves tbl at 0 and still returns a DbTable built from 0.
     */
    private DbTable readTable(int tableNo) {
        int beginField, tbl = 0;
        if (tableNo==1) {
            beginField = NUR_FIRST_TABLE_OFFSET;
            tbl = AppUtils.bytesToInt(AppUtils.reverseBytes(AppUtils.subBytes(data, beginField, beginField + NUR_TABLE_LEN)));
        }
        else if (tableNo==2) {
            beginField = NUR_SECOND_TABLE_OFFSET;
            tbl = AppUtils.bytesToInt(AppUtils.reverseBytes(AppUtils.subBytes(data, beginField, beginField + NUR_TABLE_LEN)));
        }
        return new DbTable(tbl);
    }

    /**
     * Returns false as soon as readTitle yields null; firstTable and fileId are already set by
     * then, but the second table, dates, counts and versions keep their previous values. The
     * furthest byte read is the minor version at 0x33, so a complete parse needs at least 52
     * bytes.
     */
    public boolean parse(byte[] db) {
        data = db;
        firstTable = readTable(1);
        fileId = readFileId();
        title = readTitle();
        if (title != null) {
            secondTable = readTable(2);
        }
        else {
            return false;
        }
        createdDate = readDate(NUR_CREATED_OFFSET);
        modifiedDate = readDate(NUR_MODIFIED_OFFSET);
        recordCount = readRecordCount();
        headerFlags = readHeaderFlags();
        recordSize = readRecordSize();
        keyCount = readKeyCount();
        majorVersion = readMajorVersion();
        minorVersion = readMinorVersion();
        return true;
    }

    /**
     * Decodes a label from fieldData starting at labelOffset and appends it, so repeated calls
     * accumulate.
     */
    public void addField(byte[] fieldData, int labelOffset) {
        fields.add(AppUtils.readLabel(fieldData, labelOffset));
    }

    public ArrayList<String> getFields() {
        return fields;
    }

    /**
     * Replaces the comment on each call, unlike addField, which appends.
     */
    public void readComment(byte[] commentData, int labelOffset) {
        comment = AppUtils.readLabel(commentData, labelOffset);
    }

    /*
     * Database layout offsets.
     */
    private final static int NUR_FILE_ID_OFFSET = 4;            ///< Database file id offset
    private final static int NUR_FILE_ID_LEN = 8;               ///< Database file id length
    private final static int NUR_TABLE_LEN = 4;                 ///< Table reference length
    private final static int NUR_FIRST_TABLE_OFFSET = 0;        ///< First table offset
    private final static int NUR_SECOND_TABLE_OFFSET = 28;      ///< Second table offset
    /**
     * The title starts right after the file id (bytes 4 to 11), and the second table begins at 28,
     * which leaves 16 bytes for formatGuidAt.
     */
    private final static int NUR_TITLE_OFFSET = 12;             ///< Database title offset
    private final static int NUR_CREATED_OFFSET = 32;           ///< Creation timestamp offset
    private final static int NUR_MODIFIED_OFFSET = 36;          ///< Modification timestamp offset
    private final static int NUR_RECORD_COUNT_OFFSET = 40;      ///< Record count offset
    private final static int NUR_RECORD_COUNT_LEN = 4;          ///< Record count length
    private final static int NUR_MINOR_VERSION_OFFSET = 0x33;   ///< Database minor version offset
    private final static int NUR_MAJOR_VERSION_OFFSET = 0x32;   ///< Database major version offset
    private final static int NUR_RECORD_SIZE_OFFSET = 0x2e;     ///< Record size offset
    private final static int NUR_RECORD_SIZE_LEN = 2;           ///< Record size length
    private final static int NUR_KEY_COUNT_OFFSET = 0x30;       ///< Key count offset
    private final static int NUR_KEY_COUNT_LEN = 2;             ///< Key count length
    /**
     * Flags at 44-45, record size at 46-47 and key count at 48-49 follow the record count at 40-43
     * with no gaps, and the major and minor version bytes at 50 and 51 come straight after them.
     */
    private final static int NUR_HEADER_FLAGS_OFFSET = 0x2c;    ///< Database flags offset
    private final static int NUR_HEADER_FLAGS_LEN = 2;          ///< Database flags length
}
