/*
 * Checks that ByteUtils reads and writes at offsets relative to its base offset. Ints are stored
 * little-endian.
 */
package ssg.tools.easyconfig.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class ByteUtilsTest {

    @Test
    void writesWhereItReadsFromBaseOffset() {
        byte[] data = new byte[10];
        ByteUtils bu = new ByteUtils(data, 4);
        bu.setInt(0, 0x01020304);
        bu.setString("ab", 4, 2, StandardCharsets.US_ASCII, null);
        assertEquals(0x01020304, bu.getInt(0));
        assertEquals("ab", bu.getString(4, 2, StandardCharsets.US_ASCII));
        // The base is 4, so the int fills indices 4..7 in reversed byte order, and string offset 4
        // lands at 8..9. Indices 0..3 stay zero.
        assertArrayEquals(new byte[] { 0, 0, 0, 0, 4, 3, 2, 1, 'a', 'b' }, data);
    }
}
