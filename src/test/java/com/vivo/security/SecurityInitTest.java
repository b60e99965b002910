/*
 * Checks that SecurityInit accepts a context or a built Configuration, and that freeResource stops
 * ciphers made earlier: encodeString then throws 503 while encodeUrl returns its input unchanged.
 */
package com.vivo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityInitTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initializeTakesContextOrConfiguration() throws Exception {
        // A null context fails; freeResource then clears state so the Configuration call starts
        // fresh.
        assertFalse(SecurityInit.initialize((Context) null));
        SecurityInit.freeResource();
        assertTrue(SecurityInit.initialize(new Configuration.Builder(context).build()));
        assertTrue(MobileAgentManager.getInstance().checkInited());
        // Initializing again with a context after the Configuration path also succeeds.
        assertTrue(SecurityInit.initialize(context));
    }

    @Test
    public void freeResourceStopsTheCiphers() throws Exception {
        SecurityCipher cipher = new SecurityCipher(context);
        SecurityInit.freeResource();
        try {
            cipher.encodeString("text");
            fail();
        } catch (JVQException e) {
            assertEquals(503, e.getErrorCode());
        }
        // After the free, encodeUrl returns its input unchanged rather than throwing.
        assertEquals("http://h/p?a=1", cipher.encodeUrl("http://h/p?a=1"));
    }
}
