package com.vivo.osupdater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.osupdater.utils.PropertyUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.UpdateServer;

/**
 * Starts the update-server stand-in and points the app at it the way whoever starts the app
 * does: through the debug properties, before HttpUtils loads. HttpUtils keeps the address it
 * read, so the port is chosen once per JVM and every server here listens on it.
 */
public final class UpdaterTestSupport {
    private static int port;

    private UpdaterTestSupport() {
    }

    public static synchronized void pointAppAtServer() throws IOException {
        // HttpUtils keeps the first address it read, so the port is picked once and reused by
        // every later server.
        if (port == 0) {
            // Binding port 0 lets the system choose a free port, which is kept after the socket
            // closes.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        // The server-address override takes effect only while the debug property is true.
        ShadowSystemProperties.override("persist.sys.u.debug", "true");
        ShadowSystemProperties.override(PropertyUtils.PROP_SERVER_ADDR, "http://127.0.0.1:" + port + "/");
        // The tasks' background work runs where they are started; their results wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    public static UpdateServer startServer(int capacity, String... models) throws IOException {
        pointAppAtServer();
        // Only the listed models are supported, and a capacity of 0 makes the check report the
        // plan as full.
        return new UpdateServer(port, Arrays.asList(models), capacity);
    }

    /**
     * The launcher activity of the manifest, started from the launch intent as Android does.
     */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs the activity through create, start, resume and visible; idle then delivers
        // the results its tasks posted.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs the queued main-looper work, including AsyncTask results, which the paused looper
        // otherwise holds back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so the tasks started by the click have updated the screen before the caller
        // asserts.
        idle();
    }

    /**
     * The texts of the visible text views (buttons and boxes too), top to bottom.
     */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so that blank labels do not show up in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
