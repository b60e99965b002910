/*
 * Runs the identity upload that SecurityInit starts under Robolectric, against a local HTTPS
 * IdentityServer whose daily cap decides whether it answers ar=1 or ar=0. Each test grants
 * READ_PHONE_STATE, sets the IMEI, clears the worker singleton, starts the server, initializes and
 * then runs the worker loopers so the upload completes synchronously. The records that the upload
 * leaves in SettingSp "param_new_2", in the system setting "security_info" and in the SD card file
 * Identity/identity_new.bin are read back through decode. Two small tests check IdentityInfo
 * equality and SIMCardUtils without a SIM.
 */
package com.vivo.security.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.vivo.security.Configuration;
import com.vivo.security.SecurityCipher;
import com.vivo.security.SecurityInit;
import com.vivo.security.identity.utils.SIMCardUtils;
import com.vivo.security.identity.utils.SystemSettingUtils;
import com.vivo.security.utils.CommonUtils;
import com.vivo.security.utils.SDCardUtils;
import com.vivo.security.utils.SettingSp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import standin.IdentityServer;

/**
 * The identity upload against the identity-server stand-in, reached at the address that
 * UploadInfoTask fixes through the JVM's hosts file and trust store (see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityUploadTest {
    /**
     * Fixed so that the uploaded device JSON's "i" field can be compared with it.
     */
    private static final String IMEI = "861234567890123";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until startServer; tearDown stops it so port 443 is free for the next test.
     */
    private IdentityServer server;

    @Before
    public void setUp() {
        // Without this permission the device id could not be read, and the "i" assertion depends
        // on it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // The worker is one per process; each test here is a new process.
        ReflectionHelpers.setStaticField(UploadAnalysisWorker.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        // The two tests that never call startServer leave this null.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The server answers ar=0 once a device's uploads today reach dailyCap: with a cap of 1 the
     * first upload already does. The key store path and password come from system properties, and
     * a missing password throws on toCharArray.
     */
    private void startServer(int dailyCap) throws Exception {
        // Port 443 is the default HTTPS port, the one the client's fixed https address reaches.
        server = new IdentityServer(443, System.getProperty("standin.keystore"),
                System.getProperty("standin.password").toCharArray(), dailyCap);
    }

    private UploadAnalysisWorker start(Configuration.Builder builder) throws Exception {
        // The check interval is set to 0 on every builder before build, so callers only add their
        // own options.
        SecurityInit.initialize(builder.setCheckIdentityInfoMilliseconds(0).build());
        SecurityInit.startIdentity();
        idleWorker();
        // Called with null only after startIdentity and idleWorker have run.
        return UploadAnalysisWorker.getInstance(null);
    }

    /**
     * Runs the worker's messages, and its upload task, which waits up to 4.9 s.
     */
    private static void idleWorker() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is skipped; only the loopers other than the main one are run.
            if (looper != Looper.getMainLooper()) {
                // idle() first drains what is queued now; idleFor then advances that looper's
                // clock by 5 s, which also runs messages posted with a delay.
                shadowOf(looper).idle();
                shadowOf(looper).idleFor(Duration.ofSeconds(5));
            }
        }
    }

    private UploadInfo decode(String stored) throws Exception {
        // The stored text is ASCII; decodeBinary yields a UTF-8 query such as
        // "imei=1&phoneModel=X1", which parseRequestParams splits into the map UploadInfo reads.
        byte[] text = new SecurityCipher(app).decodeBinary(stored.getBytes(StandardCharsets.US_ASCII));
        return new UploadInfo(CommonUtils.parseRequestParams(new String(text, StandardCharsets.UTF_8)));
    }

    private UploadInfo storedInSettings() throws Exception {
        return decode(SettingSp.getInstance(app).getString("param_new_2", ""));
    }

    @Test
    public void uploadStoresTheIssuedToken() throws Exception {
        // A cap of 10 keeps this single upload under the limit, so the server answers ar=1;
        // setSaveSDCard(true) makes the upload also write the SD card copy.
        startServer(10);
        UploadAnalysisWorker worker = start(new Configuration.Builder(app).setSaveSDCard(true));

        List<Map<String, String>> requests = server.getRequests();
        assertEquals(1, requests.size());
        // The server has URL-decoded the request, so the "2%7C" prefix that SecuritySignature
        // produces arrives as "2|".
        assertTrue(requests.get(0).get("sign").startsWith("2|"));
        // "data" is the device JSON: model, package name, SDK version and IMEI, plus the "di"
        // device id that the server issues its token for.
        JSONObject device = new JSONObject(requests.get(0).get("data"));
        assertEquals(Build.MODEL, device.getString("mo"));
        assertEquals(app.getPackageName(), device.getString("an"));
        assertEquals("1.0.9", device.getString("sdv"));
        assertEquals(IMEI, device.getString("i"));

        UploadInfo stored = storedInSettings();
        assertEquals(device.getString("di"), stored.deviceId);
        // One upload gives a count of 1.
        assertEquals(1, stored.uploadNum);
        assertFalse(stored.tokenKey.isEmpty());
        byte[] external = SDCardUtils.getFileFromSDCard("Identity/identity_new.bin");
        // The SD card copy holds the same token as the settings record.
        assertEquals(stored.tokenKey, decode(new String(external, StandardCharsets.US_ASCII)).tokenKey);

        // This getToken call, and the worker messages it leaves, make no second request: the
        // server count stays at 1 and the token is the stored one.
        worker.getToken();
        idleWorker();
        assertEquals(stored.tokenKey, worker.getToken());
        assertEquals(1, server.getRequests().size());
    }

    /**
     * Records that no longer decode are treated as missing: the upload goes ahead and rewrites them.
     */
    private void corruptRecordsAreReplaced(Configuration.Builder builder) throws Exception {
        // Text that does not decode in either SettingSp slot; an upload count of 1 afterwards
        // shows the old records were not carried forward.
        SettingSp.getInstance(app).putString("param_new_1", "corrupt record!");
        SettingSp.getInstance(app).putString("param_new_2", "corrupt record!");
        startServer(10);
        start(builder);

        assertEquals(1, server.getRequests().size());
        assertEquals(1, storedInSettings().uploadNum);
    }

    @Test
    public void corruptRecordsInSettingsAreReplaced() throws Exception {
        // Without setSaveSDCard, the system setting is where the external record lives, so that is
        // the copy corrupted here.
        SystemSettingUtils.putString(app.getContentResolver(), "security_info", "corrupt record!");
        corruptRecordsAreReplaced(new Configuration.Builder(app));
        assertEquals(1, decode(SystemSettingUtils.getString(app.getContentResolver(), "security_info")).uploadNum);
    }

    @Test
    public void corruptRecordsOnSdCardAreReplaced() throws Exception {
        // The SD card file is only read and written when setSaveSDCard(true) is set, so the next
        // call sets it.
        SDCardUtils.saveFileIntoSDCard("corrupt record!".getBytes(StandardCharsets.US_ASCII), "Identity", "identity_new.bin");
        corruptRecordsAreReplaced(new Configuration.Builder(app).setSaveSDCard(true));
        byte[] external = SDCardUtils.getFileFromSDCard("Identity/identity_new.bin");
        assertEquals(1, decode(new String(external, StandardCharsets.US_ASCII)).uploadNum);
    }

    @Test
    public void equalIdentitiesHashAndCompareAlike() {
        IdentityInfo stored = IdentityInfo.obtainIdentityInfo(CommonUtils.parseRequestParams("imei=1&phoneModel=X1&timeStamp=5"));
        IdentityInfo same = IdentityInfo.obtainIdentityInfo(CommonUtils.parseRequestParams("imei=1&phoneModel=X1&timeStamp=5"));
        // Equal fields give equal hash codes, so the set keeps one element.
        assertEquals(1, new HashSet<IdentityInfo>(Arrays.asList(stored, same)).size());
        assertEquals(0, stored.compareTo(same));
    }

    @Test
    public void providerIsUnknownWithoutASim() {
        // Robolectric's default TelephonyManager has no SIM, so there is no provider name.
        assertNull(SIMCardUtils.getProvidersName(app));
    }

    @Test
    public void refusalStopsUploadsForTheDay() throws Exception {
        // With a cap of 1 the first upload reaches the cap and the server answers ar=0, so the
        // stored isDayUpload is false.
        startServer(1);
        Configuration.Builder builder = new Configuration.Builder(app).setChangeImei(true);
        start(builder);
        assertFalse(storedInSettings().isDayUpload);

        // A second start on the same day sends nothing: the server still has one request.
        SecurityInit.startIdentity();
        idleWorker();
        assertEquals(1, server.getRequests().size());
    }

    @Test
    public void resetExterStorageZeroesTheExternalCounters() throws Exception {
        startServer(10);
        UploadAnalysisWorker worker = start(new Configuration.Builder(app));
        worker.getToken();
        idleWorker();

        // Only the external record in "security_info" is zeroed; the settings record keeps its
        // count of 1, and the token survives.
        worker.resetExterStorage();
        UploadInfo external = decode(SystemSettingUtils.getString(app.getContentResolver(), "security_info"));
        assertEquals(0, external.uploadNum);
        assertEquals(0, external.uploadTimestamp);
        assertEquals(1, storedInSettings().uploadNum);
        assertNotNull(external.tokenKey);
    }
}
