/*
 * Drives the manifest's launcher activity in Robolectric against a local update server and asserts
 * on the screen texts, dialogs, started intents and broadcasts that follow each click. setUp
 * grants the phone-state permission, gives the telephony shadow a device id and points the app at
 * the shared server port. Tests that need a server start one through checked(), and tearDown stops
 * it. Every click goes through UpdaterTestSupport, which idles the main looper afterwards so
 * posted task results appear before the assertions. Expected screens are string-resource lists
 * compared in order with shownTexts.
 */
package com.vivo.osupdater.ui;

import static com.vivo.osupdater.UpdaterTestSupport.click;
import static com.vivo.osupdater.UpdaterTestSupport.launch;
import static com.vivo.osupdater.UpdaterTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.vivo.osupdater.R;
import com.vivo.osupdater.UpdaterTestSupport;
import com.vivo.osupdater.utils.PropertyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.List;

import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdaterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before any test changes the model, so the server lists
     * exactly this device's model as supported.
     */
    private final String supportedModel = Build.MODEL;
    /**
     * Stays null in tests that start no server, such as the unreachable case, which is why
     * tearDown checks it.
     */
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission is granted first so the app can read the device id set here.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        // Runs even when a test starts no server, so the app always has an address; with no server
        // started, nothing listens on that port.
        UpdaterTestSupport.pointAppAtServer();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Stopping releases the port; the next test's server binds the same port, because it
            // is chosen once per JVM.
            server.stop();
        }
    }

    /**
     * Starts a server with the given number of free places that supports only this device's model,
     * launches, ticks read_select and presses control_button to run the check. Capacity 0 gives
     * the full-plan screen; 1 leaves room for one join.
     */
    private Activity checked(int capacity) throws Exception {
        server = UpdaterTestSupport.startServer(capacity, supportedModel);
        Activity activity = launch();
        click(activity, R.id.read_select);
        click(activity, R.id.control_button);
        return activity;
    }

    /**
     * Resolves the ids in the given order, so the result compares element by element with
     * shownTexts, which follows view-tree order.
     */
    private List<String> texts(int... ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = app.getString(ids[i]);
        }
        return Arrays.asList(texts);
    }

    private static void assertDialogShown(int messageId) {
        // Takes the newest alert dialog, so call it right after the step that shows it; the
        // message is resolved through the dialog's own context.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(messageId), shadowOf(dialog).getMessage().toString());
    }

    private static void confirmDialog(int messageId) {
        assertDialogShown(messageId);
        // Idling after the positive click lets the dialog's follow-up work reach the screen before
        // the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UpdaterTestSupport.idle();
    }

    @Test
    public void checkOffersToJoinAndRunsAgainOnRelaunch() throws Exception {
        List<String> canJoin = texts(R.string.about, R.string.join_os_plan, R.string.has_plan, R.string.join);
        assertEquals(canJoin, shownTexts(checked(1)));

        // The relaunched activity reaches the join offer without any clicks.
        Activity relaunched = launch();
        assertEquals(canJoin, shownTexts(relaunched));
        assertTrue(relaunched.findViewById(R.id.control_button).isEnabled());
    }

    @Test
    public void checkOfUnsupportedModelOffersExit() throws Exception {
        // Build.MODEL now differs from supportedModel, the only model the server was given.
        ShadowBuild.setModel("unsupported-model");
        Activity activity = checked(1);
        assertEquals(texts(R.string.about, R.string.not_support, R.string.exit), shownTexts(activity));

        // On the unsupported screen control_button exits, so the activity finishes.
        click(activity, R.id.control_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkOfFullPlanOffersExit() throws Exception {
        // Capacity 0 leaves no place, so the check reports the plan as full.
        assertEquals(texts(R.string.about, R.string.beta_pool_full, R.string.exit), shownTexts(checked(0)));
    }

    @Test
    public void checkWithServerUnreachableOffersRetry() throws Exception {
        // No server is started, so the request to the port chosen in setUp fails and the retry
        // screen shows.
        Activity activity = launch();
        click(activity, R.id.read_select);
        click(activity, R.id.control_button);
        assertEquals(texts(R.string.about, R.string.connect_error, R.string.retry), shownTexts(activity));
    }

    @Test
    public void joinShowsJoinedAndOpensUpdater() throws Exception {
        Activity activity = checked(1);
        // The second press on control_button, now labelled join, performs the join.
        click(activity, R.id.control_button);
        List<String> joined = texts(R.string.about, R.string.has_joined_title, R.string.has_joined_des,
                R.string.go2updater, R.string.exit);
        assertEquals(joined, shownTexts(activity));
        // A fresh launch shows the joined screen too, so the joined state outlives the activity.
        assertEquals(joined, shownTexts(launch()));

        click(activity, R.id.control_button);
        assertEquals("com.vivo.action.ACTION_SYSTEM_UPDATER", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void secondJoinWithinTenMinutesIsRefused() throws Exception {
        // Capacity 2 keeps a place free, so the second device is refused for timing and not for a
        // full plan.
        click(checked(2), R.id.control_button);

        // setUp turned the debug property on, which lets this override give the next launch
        // another identity.
        ShadowSystemProperties.override(PropertyUtils.PROP_IMEI, "869999999999999");
        Activity other = launch();
        // Like a relaunch, the new activity shows the join offer with no clicks, so one press
        // attempts the join.
        click(other, R.id.control_button);
        assertDialogShown(R.string.frequent_operations);
        // The refused join leaves the join offer on screen.
        assertEquals(texts(R.string.about, R.string.join_os_plan, R.string.has_plan, R.string.join), shownTexts(other));
    }

    @Test
    public void withdrawalAfterConfirmingOffersToJoinAgainAndTellsUpdater() throws Exception {
        Activity activity = checked(1);
        click(activity, R.id.control_button);

        // Withdrawal first asks for confirmation; nothing changes until the positive button is
        // pressed.
        click(activity, R.id.withdrawal_button);
        confirmDialog(R.string.exit_tips);
        assertEquals(texts(R.string.about, R.string.join_os_plan, R.string.has_plan, R.string.join), shownTexts(activity));
        // The withdrawal's broadcast is the first one this test sends, so index 0 is it; it
        // targets one package explicitly.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.bbk.updater.action.CHECK_INSTANTLY", broadcast.getAction());
        assertEquals("com.bbk.updater", broadcast.getPackage());
    }

    @Test
    public void offlineCheckAsksForNetworkSettings() throws Exception {
        // The platform's Settings app, which handles the standard settings actions.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        // Implicit startActivity only resolves activities whose filter carries CATEGORY_DEFAULT.
        IntentFilter filter = new IntentFilter(Settings.ACTION_WIRELESS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        // With activity checking on, startActivity throws for an intent that resolves to no
        // activity, so the Settings entry above is needed.
        shadowOf(app).checkActivities(true);
        // A null active network makes the device look offline, so the check asks for network
        // settings instead of contacting the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = launch();
        click(activity, R.id.read_select);
        click(activity, R.id.control_button);

        confirmDialog(R.string.network_setting_now);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Confirming both opens the settings screen and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks a link, checks through the package manager that the started intent resolves to
     * DisclaimerActivity, then builds that activity from the same intent, since Robolectric
     * records started intents without starting them.
     */
    private DisclaimerActivity openFromLink(Activity activity, int linkId) {
        click(activity, linkId);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(DisclaimerActivity.class, intent).setup().get();
    }

    @Test
    public void aboutAndDisclaimerOpenDisclaimerActivity() throws Exception {
        Activity activity = checked(1);

        DisclaimerActivity about = openFromLink(activity, R.id.about);
        assertEquals(app.getString(R.string.about), ((TextView) about.findViewById(android.R.id.title)).getText().toString());
        // The about variant shows the version block; the disclaimer variant below hides it.
        assertEquals(View.VISIBLE, about.findViewById(R.id.version).getVisibility());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        // The dialog's positive button closes the activity.
        about.findViewById(android.R.id.button1).performClick();
        assertTrue(about.isFinishing());

        DisclaimerActivity disclaimer = openFromLink(activity, R.id.disclaimer);
        assertEquals(app.getString(R.string.disclaimer),
                ((TextView) disclaimer.findViewById(android.R.id.title)).getText().toString());
        assertEquals(View.GONE, disclaimer.findViewById(R.id.version).getVisibility());
    }
}
