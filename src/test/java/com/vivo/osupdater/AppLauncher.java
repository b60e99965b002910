package com.vivo.osupdater;

import android.app.Activity;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UpdateServer;

/**
 * Starts the app as Android does (the manifest's Application, then its launcher activity) against
 * the update-server stand-in, and prints what the screen shows: at start, then after the read box
 * is ticked and the control button pressed. Not a test: run it with
 * mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Capacity 100 keeps the plan open and listing Build.MODEL makes this device supported, so
        // the check ends on the join offer.
        UpdateServer server = UpdaterTestSupport.startServer(100, Build.MODEL);
        try {
            Activity activity = UpdaterTestSupport.launch();
            System.out.println("Screen: " + UpdaterTestSupport.shownTexts(activity));
            UpdaterTestSupport.click(activity, R.id.read_select);
            UpdaterTestSupport.click(activity, R.id.control_button);
            System.out.println("After the check: " + UpdaterTestSupport.shownTexts(activity));
        } finally {
            // Stops the server even when a step throws, so later servers in this JVM can bind the
            // same port.
            server.stop();
        }
    }
}
