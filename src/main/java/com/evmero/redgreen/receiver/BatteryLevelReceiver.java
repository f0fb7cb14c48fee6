/*
 * Turns the system power connected and disconnected broadcasts into one local broadcast with
 * action "ChargingDischarging", whose boolean extra "IsCharging" is true on connect and false on
 * disconnect.
 */
package com.evmero.redgreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 *
 * <p>This receiver receives event which occurred when charger is connected/disconnected
 * to application.
 * </p>
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent batteryStatus;
        boolean isCharging;
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            batteryStatus = new Intent("ChargingDischarging");
            isCharging = true;
        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            batteryStatus = new Intent("ChargingDischarging");
            isCharging = false;
        } else {
            // Any other action returns here, so no local broadcast goes out with an unset flag.
            return;
        }
        batteryStatus.putExtra("IsCharging", isCharging);
        broadcastManager.sendBroadcast(batteryStatus);
    }
}
