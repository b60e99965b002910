/*
 * Checks that SecurityStorage stores settings and SD-card files encrypted and reads them back in
 * clear, and that empty keys, values or file names are refused with code 501. Raw values are read
 * through SettingSp and SDCardUtils to show the stored form differs from the plain text.
 */
package com.vivo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.vivo.security.utils.SDCardUtils;
import com.vivo.security.utils.SettingSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SecurityStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SecurityStorage storage = new SecurityStorage(context);

    @Test
    public void settingsKeepValuesEncrypted() throws Exception {
        storage.putString("key", "value");
        // The raw preference under the same key is not the plain value.
        assertFalse("value".equals(SettingSp.getInstance(context).getString("key", null)));
        assertEquals("value", storage.getString("key", "default"));
        // After removal, getString falls back to its default.
        storage.removeString("key");
        assertEquals("default", storage.getString("key", "default"));
    }

    @Test
    public void sdCardKeepsValuesEncrypted() throws Exception {
        // A file not yet saved reads as null.
        assertNull(storage.getFromSDCard("note.bin"));
        storage.saveToSDCard("value", "note.bin");
        // The file lands under the Identity/ folder, and its raw bytes differ from the plain
        // value.
        assertFalse("value".equals(new String(SDCardUtils.getFileFromSDCard("Identity/note.bin"), StandardCharsets.UTF_8)));
        assertEquals("value", storage.getFromSDCard("note.bin"));
    }

    @Test
    public void emptyKeysAndValuesAreRefused() {
        // Each pair leaves one side empty, key then value; both are refused with 501.
        for (String[] keyAndValue : new String[][]{{"", "value"}, {"key", ""}}) {
            try {
                storage.putString(keyAndValue[0], keyAndValue[1]);
                fail();
            } catch (JVQException e) {
                assertEquals(501, e.getErrorCode());
            }
        }
        try {
            // An empty file name is refused the same way.
            storage.saveToSDCard("value", "");
            fail();
        } catch (JVQException e) {
            assertEquals(501, e.getErrorCode());
        }
    }
}
