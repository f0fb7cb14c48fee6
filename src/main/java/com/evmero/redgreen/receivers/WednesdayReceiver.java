/*
 * Runs all of its logic in the constructor: it reads the repeat choice and the clean-memory switch
 * from the private preferences, then either returns early or calls Utility.generateNotification.
 * The counters it writes persist across runs, which is how notifications get spread over several
 * triggers.
 */
package com.evmero.redgreen.receivers;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.utility.Utility;

public class WednesdayReceiver {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public WednesdayReceiver(Context context) {
            prefs = context.getSharedPreferences(
                    Constants.REDGREEN_PREFS, context.MODE_PRIVATE);
            editor = prefs.edit();
            // A choice of 0 notifies on every trigger, 1 on every second, 2 on every fifth, and
            // any other value never.
            int userChosenTask = prefs.getInt(context.getString(R.string.dialog_txt_REPEAT) , 0);
            // A missing switch counts as on.
            boolean cleanMemorySwitch   = prefs.getBoolean(context.getResources().getString(R.string.cleanmemoryswitch) , true);
            if(cleanMemorySwitch) {
            switch (userChosenTask) {
                case 0:
                    break;
                case 1:
                    // Notify only on every second trigger
                    boolean flag = prefs.getBoolean("flagCleanerWednesday" , false);
                    if(!flag) {
                        // The first trigger stores true and returns; the next finds true, stores
                        // false and goes on to notify, and the pattern repeats.
                        editor.putBoolean("flagCleanerWednesday", !flag);
                        editor.commit();
                        return;
                    }else{
                        editor.putBoolean("flagCleanerWednesday", !flag);
                    }
                    editor.commit();
                    break;
                case 2:
                    // Skip triggers until the counter passes 3, then reset it
                    prefs.getInt("SkipIdCleanerWednesday" , 0);
                    // Counters 0, 1, 2 and 3 each add 1 and return; at 4 the counter resets to 0
                    // and this trigger notifies, giving one notification per five triggers.
                    if (prefs.getInt("SkipIdCleanerWednesday" , 0)<=3){
                        editor.putInt("SkipIdCleanerWednesday" , prefs.getInt("SkipIdCleanerWednesday" , 0)+1);
                        editor.commit();
                        return;
                    }else{
                        editor.putInt("SkipIdCleanerWednesday", 0);
                    }
                    editor.commit();
                    break;
                default:
                    return;
            }
            // Reached only when the switch is on and either the choice is 0 or a counter let this
            // trigger through.
            Utility.generateNotification(context,false);
            }


    }


}
