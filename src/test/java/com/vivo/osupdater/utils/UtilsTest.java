/*
 * Checks the osupdater utility classes against Robolectric's platform: preferences written and
 * read back by file name, system property lookups gated by the debug property, encrypted logging
 * and collected records, the network and updater-provider queries, and the string helpers. Each
 * test sets the state it reads through shadows, property overrides or a registered provider, then
 * asserts what the helpers return.
 */
package com.vivo.osupdater.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.vivo.common.VivoCollectFile;
import com.vivo.security.SecurityCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesSurviveANewRead() {
        // Writes name the file through PREFS_FILE_NAME while reads use the literal name, so the
        // values come back only if both name the same file; "other.xml" gives the default.
        PreferencesUtils.setInt(context, "int", 7, PreferencesUtils.PREFS_FILE_NAME);
        PreferencesUtils.setLong(context, "long", 8L, PreferencesUtils.PREFS_FILE_NAME);
        PreferencesUtils.setBoolean(context, "boolean", true, PreferencesUtils.PREFS_FILE_NAME);
        PreferencesUtils.setString(context, "string", "s", PreferencesUtils.PREFS_FILE_NAME);
        assertEquals(7, PreferencesUtils.getInt(context, "int", 0, "osupdater.xml"));
        assertEquals(8L, PreferencesUtils.getLong(context, "long", 0L, "osupdater.xml"));
        assertTrue(PreferencesUtils.getBoolean(context, "boolean", false, "osupdater.xml"));
        assertEquals("s", PreferencesUtils.getString(context, "string", null, "osupdater.xml"));
        assertEquals("d", PreferencesUtils.getString(context, "string", "d", "other.xml"));
    }

    @Test
    public void overridesApplyOnlyInDebugButBooleanPropertiesAlways() {
        ShadowSystemProperties.override(PropertyUtils.PROP_VERSION, "9.9");
        ShadowSystemProperties.override("persist.sys.u.flag", "true");
        ShadowSystemProperties.override("persist.sys.u.debug", "false");
        // With debug false the version override is ignored, and getBooleanOverride ignores the
        // flag, yet getBooleanProperty still reads it.
        assertEquals("1.0", PropertyUtils.getPropertyOrDefault(PropertyUtils.PROP_VERSION, "1.0"));
        assertFalse(PropertyUtils.getBooleanOverride("persist.sys.u.flag", false));
        assertTrue(PropertyUtils.getBooleanProperty("persist.sys.u.flag", false));

        // Once debug is true, both override readers return the overridden values, and
        // SystemUtils.getVersion reads the same property.
        ShadowSystemProperties.override("persist.sys.u.debug", "true");
        assertEquals("9.9", PropertyUtils.getPropertyOrDefault(PropertyUtils.PROP_VERSION, "1.0"));
        assertEquals("9.9", SystemUtils.getVersion());
        assertTrue(PropertyUtils.getBooleanOverride("persist.sys.u.flag", false));
    }

    @Test
    public void logEncryptsValuesAndCollectDataReachesTheCollector() throws Exception {
        LogUtils.logEncryptedStr(context, "UtilsTest", "imei=", "861234567890123");
        // The first entry under the tag is the one logged just above; the log holds the prefix, a
        // marker and the encrypted value.
        String logged = ShadowLog.getLogsForTag("UtilsTest").get(0).msg;
        // Marking an empty string yields only the marker, which is how the encrypted part is
        // located in the logged line.
        String mark = LogUtils.markEncryptedStr("");
        assertTrue(logged.startsWith("imei=" + mark));
        // Decoding the rest with SecurityCipher returns the original value, so the logged value is
        // that cipher's encoding.
        assertEquals("861234567890123", new SecurityCipher(context).decodeString(logged.substring(("imei=" + mark).length())));

        LogUtils.writeCollectData("check", "ok");
        List<String[]> records = VivoCollectFile.getRecords();
        // The new record is the last one stored; it carries the event and value between fixed
        // fields.
        assertArrayEquals(new String[]{"1082", "1082_check", "ok", "true", "1.0"}, records.get(records.size() - 1));
    }

    /**
     * Answers the updater's InstallAndShutdownJustice query with one row.
     */
    public static class UpdaterProvider extends ContentProvider {
        /**
         * Static so the test can change the row after Robolectric creates the provider; each query
         * returns whatever it holds at that moment.
         */
        static String answer;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Always one row in a single "value" column, even when answer is null.
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{answer});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void networkAndUpdaterStateAreReadFromThePlatform() {
        assertTrue(CommonUtils.isNetworkConnected());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(CommonUtils.isNetworkConnected());

        // Before any provider is registered, the check returns false.
        assertFalse(CommonUtils.isInstallAndShutdown(context));
        // Registers the provider under the authority CommonUtils queries, after which its answer
        // drives the result.
        Robolectric.setupContentProvider(UpdaterProvider.class, "com.bbk.updater.provider");
        UpdaterProvider.answer = "true";
        assertTrue(CommonUtils.isInstallAndShutdown(context));
        UpdaterProvider.answer = "false";
        assertFalse(CommonUtils.isInstallAndShutdown(context));
    }

    @Test
    public void stringRules() {
        // Splitting "a/b/c" on "/" gives three segments; false keeps the last 1 ("c"), true keeps
        // all but the last 1 ("a/b"); counts 3 and 0 give "".
        assertEquals("c", StringUtils.joinPathSegments("a/b/c", "/", 1, false));
        assertEquals("a/b", StringUtils.joinPathSegments("a/b/c", "/", 1, true));
        assertEquals("", StringUtils.joinPathSegments("a/b/c", "/", 3, false));
        assertEquals("", StringUtils.joinPathSegments("a/b/c", "/", 0, false));

        // The result includes both delimiters and is null when the close comes before the open or
        // either is absent.
        assertEquals("[a]", StringUtils.substringBetween("x[a]y", "[", "]"));
        assertNull(StringUtils.substringBetween("x]a[y", "[", "]"));
        assertNull(StringUtils.substringBetween("xay", "[", "]"));

        // The given chars are appended after '0' to '9'.
        assertEquals("0123456789ab", new String(StringUtils.extendDigitChars('a', 'b')));
        assertTrue(StringUtils.containsAnyChar("v1.2", 'x', '.'));
        assertFalse(StringUtils.containsAnyChar("v1.2", 'x'));
        assertEquals("1.2", StringUtils.substringFromFirstDigit("v1.2"));
        assertEquals("", StringUtils.substringFromFirstDigit("v"));
        // Replaces the text before the first "_", "AB" becoming "PD"; with nothing before "_" the
        // result is null.
        assertEquals("PD_B", StringUtils.replacePrefix("AB_B", "_", "PD"));
        assertNull(StringUtils.replacePrefix("_B", "_", "PD"));

        // Always eight digits: 5 pads to 00000101, and -1 in two's complement gives eight ones.
        assertEquals("00000101", StringUtils.toBinaryByte((byte) 5));
        assertEquals("11111111", StringUtils.toBinaryByte((byte) -1));
    }
}
