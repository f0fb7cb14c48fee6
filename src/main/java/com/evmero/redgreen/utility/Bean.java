package com.evmero.redgreen.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.receivers.MondayReceiver;
import com.evmero.redgreen.receivers.SaturdayReceiver;
import com.evmero.redgreen.receivers.WednesdayReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The memory-clean reminders of Speed Booster's auto-boost dialog.
 */
public class Bean {
    /**
     * The dialog's day keys, indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first).
     */
    private static final String[] DAY_KEYS = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
    /**
     * The minute ("yyyy-MM-dd HH:mm") of the last reminder run, so a minute runs it once.
     */
    private static final String LAST_REMINDER = "lastMemoryReminder";

    /**
     * RedGreenService calls this every 55 seconds, so every minute is seen at least once. When the
     * switch is on, today is one of the chosen days (Saturday alone by default) and it is the
     * chosen hour and minute (22:00 by default), the reminder of that part of the week runs once:
     * MondayReceiver on Monday and Tuesday, WednesdayReceiver from Wednesday to Friday,
     * SaturdayReceiver on Saturday and Sunday. Each keeps its own count for the biweekly and
     * monthly repeat.
     */
    public static void setAlarm(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(context.getString(R.string.cleanmemoryswitch), true)) {
            return;
        }
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        if (!prefs.getBoolean(DAY_KEYS[day - 1], day == Calendar.SATURDAY)
                || now.get(Calendar.HOUR_OF_DAY) != prefs.getInt(context.getString(R.string.Hour), 22)
                || now.get(Calendar.MINUTE) != prefs.getInt(context.getString(R.string.Minute), 0)) {
            return;
        }
        String minute = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now.getTime());
        if (minute.equals(prefs.getString(LAST_REMINDER, ""))) {
            return;
        }
        prefs.edit().putString(LAST_REMINDER, minute).commit();

        if (day == Calendar.MONDAY || day == Calendar.TUESDAY) {
            new MondayReceiver(context);
        } else if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            new SaturdayReceiver(context);
        } else {
            new WednesdayReceiver(context);
        }
    }
}
