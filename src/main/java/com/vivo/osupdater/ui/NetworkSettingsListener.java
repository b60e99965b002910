/*
 * Dialog button handler that opens the system wireless settings and then finishes the
 * UpdaterActivity it holds.
 */
package com.vivo.osupdater.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class NetworkSettingsListener implements DialogInterface.OnClickListener {
    final UpdaterActivity updaterActivity;

    NetworkSettingsListener(UpdaterActivity updaterActivity) {
        this.updaterActivity = updaterActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Used by the no-network dialog, so the updater screen closes rather than waiting for the
        // user to return.
        updaterActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        updaterActivity.finish();
    }
}
