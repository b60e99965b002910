/*
 * Renders a CryptoEntry with fixed header fields and a three-byte body for protocol versions 1 and
 * 2, then parses the bytes back through CryptoEntryFactory. It also checks that version 3 is
 * refused both by number and in parsed bytes. Finally it checks that a header whose CRC no longer
 * matches is read when verification is off and refused when it is on.
 */
package com.vivo.security.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.security.protocol.exception.CryptoEntryParseException;
import com.vivo.security.protocol.exception.UnsupportedProtocolVersion;

import org.junit.Test;

public class CryptoEntryFactoryTest {

    private static byte[] render(int version) {
        CryptoEntry entry = CryptoEntryFactory.getEntry(version);
        entry.setKeyToken("token@app");
        entry.setKeyVersion(300);
        entry.setEncryptType(5);
        entry.setBody(new byte[]{9, 8, 7});
        return entry.render();
    }

    @Test
    public void renderedEntriesParseBack() {
        for (int version = 1; version <= 2; version++) {
            // The factory picks the entry class from the version held in the bytes, not from the
            // caller.
            CryptoEntry parsed = CryptoEntryFactory.getEntry(render(version));
            assertTrue(parsed instanceof AbstractCryptoEntry
                    && ((AbstractCryptoEntry) parsed).getSupportedProtocolVersion() == version);
            assertEquals("token@app", parsed.getHeader().getKeyToken());
            assertEquals(300, parsed.getHeader().getKeyVersion());
            assertEquals(5, parsed.getHeader().getEncryptType());
            assertArrayEquals(new byte[]{9, 8, 7}, parsed.getBody());
        }
    }

    @Test
    public void unknownVersionIsRefused() {
        byte[] entry = render(2);
        // Byte 10 of a version-2 rendering is its version field; writing 3 there makes the bytes
        // claim an unknown version.
        entry[10] = 3;
        // Both paths must throw the same exception; if run() returns normally, the AssertionError
        // fails the test.
        for (Runnable call : new Runnable[]{() -> CryptoEntryFactory.getEntry(3), () -> CryptoEntryFactory.getEntry(entry, false)}) {
            try {
                call.run();
                throw new AssertionError("version 3 was accepted");
            } catch (UnsupportedProtocolVersion expected) {
            }
        }
    }

    @Test
    public void headerWithWrongCrcIsRefusedOnlyWhenVerified() {
        byte[] entry = render(2);
        // Byte 15 is the first character of the key token, so 't' becomes 'u' and the stored CRC
        // no longer matches the header.
        entry[15]++;
        assertEquals("uoken@app", CryptoEntryFactory.getEntry(entry, false).getHeader().getKeyToken());
        try {
            // With verification on, the same bytes raise CryptoEntryParseException.
            CryptoEntryFactory.getEntry(entry, true);
            throw new AssertionError("a header whose CRC does not match was read");
        } catch (CryptoEntryParseException expected) {
        }
    }
}
