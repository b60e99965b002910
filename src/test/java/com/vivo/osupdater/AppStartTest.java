/*
 * Starts the app under Robolectric and checks how start-up is wired. The application class must be
 * AppFeature and must have initialised MobileAgentManager. The launcher activity must be
 * UpdaterActivity, with the title shown and the about view gone. The control button must be
 * enabled only while the read box is ticked.
 */
package com.vivo.osupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.vivo.osupdater.ui.UpdaterActivity;
import com.vivo.security.MobileAgentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationInitialisesSecurityAndReadBoxEnablesControlButton() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppFeature);
        // This holds only if init was given a configuration with a non-null context during
        // application start-up.
        assertTrue(MobileAgentManager.getInstance().checkInited());

        Activity activity = UpdaterTestSupport.launch();
        assertTrue(activity instanceof UpdaterActivity);
        Button control = activity.findViewById(R.id.control_button);
        CheckBox read = activity.findViewById(R.id.read_select);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.about).getVisibility());
        assertFalse(control.isEnabled());

        // Two clicks tick the box and then untick it, showing the button follows the box in both
        // directions rather than staying enabled once set.
        read.performClick();
        assertTrue(control.isEnabled());
        read.performClick();
        assertFalse(control.isEnabled());
    }
}
