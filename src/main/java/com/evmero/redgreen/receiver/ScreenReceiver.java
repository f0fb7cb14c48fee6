/*
 * Passes screen on and off events to RedGreenService by starting it with a boolean "screen_state"
 * extra that is true when the screen went off.
 */
package com.evmero.redgreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmero.redgreen.service.RedGreenService;

/**
 *
 * <p>This receiver receives event which occurred when screen is on/off
 * to application.
 * </p>
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Any action other than screen on or off leaves this unchanged, so its last value, false at
     * first, is sent again.
     */
    private boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
        }
        Intent screenStatusIntent = new Intent(context, RedGreenService.class);
        screenStatusIntent.putExtra("screen_state", screenOff);
        context.startService(screenStatusIntent);
    }

}
