package com.vivo.security.identity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level, in percent, of the last ACTION_BATTERY_CHANGED broadcast; null until
 * one arrives.
 */
public class BatteryReceiver extends BroadcastReceiver {
    volatile Integer batteryPercent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks a missing extra. The check below then keeps the previous value.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            // Integer division rounds down: 149 of scale 200 gives 74.
            batteryPercent = level * 100 / scale;
        }
    }
}
