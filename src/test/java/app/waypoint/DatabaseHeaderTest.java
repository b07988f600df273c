/*
 * Parses a header built by WaypointManagerTest.database and checks each field against what that
 * builder writes, including the GUID title and the two timestamps.
 */
package app.waypoint;

import static org.junit.Assert.*;
import static testsupport.TestSupport.field;

import java.util.Date;
import java.util.UUID;

import org.junit.Test;

public class DatabaseHeaderTest {

    @Test
    public void headerFieldsAreReadLittleEndian() throws Exception {
        UUID id = UUID.fromString("0a1b2c3d-4e5f-6a7b-8c9d-aebfc0d1e2f3");
        byte[] data = WaypointManagerTest.database(id, "Marinas", "Harbours");
        DatabaseHeader header = new DatabaseHeader();
        assertTrue(header.parse(data));
        // The comment starts at 0x34 = 52: 4 bytes of table reference, 8 zero bytes, the 16-byte
        // GUID, four ints (16), three shorts (6) and two bytes.
        header.readComment(data, 0x34);

        assertEquals("{0A1B2C3D-4E5F-6A7B-8C9D-AEBFC0D1E2F3}", header.getTitle());
        assertEquals("Marinas", header.getComment());
        assertEquals(7, header.getFirstTable().getReference());
        assertEquals(1, header.getRecordCount());
        assertEquals(3, header.getHeaderFlags());
        assertEquals(64, header.getRecordSize());
        assertEquals(1, header.getKeyCount());
        assertEquals(2, header.getMajorVersion());
        // seconds since 2000-01-01 00:00 UTC: one and two days
        assertEquals(new Date(946684800000L + 86400000L), field(DatabaseHeader.class, header, "createdDate"));
        // field reads the private dates by reflection; 86400 and 2 * 86400 seconds land one and
        // two days after the base.
        assertEquals(new Date(946684800000L + 2 * 86400000L), field(DatabaseHeader.class, header, "modifiedDate"));
    }
}
