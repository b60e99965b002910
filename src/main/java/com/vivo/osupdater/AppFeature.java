/*
 * Application subclass that publishes itself through a static accessor when the process starts. It
 * then runs a security library setup and logs either its result or the error code it throws.
 */
package com.vivo.osupdater;

import android.app.Application;

import com.vivo.osupdater.utils.LogUtils;
import com.vivo.security.JVQException;
import com.vivo.security.SecurityInit;

public class AppFeature extends Application {
    private static final String TAG = "OsUpdater/AppFeature";
    private static AppFeature instance;

    public static AppFeature getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until onCreate has reached this line.
        instance = this;
        initSecurity();
    }

    private void initSecurity() {
        try {
            boolean securityInitResult = SecurityInit.initialize(this);
            LogUtils.info(TAG, "securityInitResult: " + securityInitResult);
        } catch (JVQException e) {
            // The exception is only logged, so application startup continues even when the setup
            // fails.
            LogUtils.error(TAG, "errorCode =" + e.getErrorCode());
        }
    }
}
