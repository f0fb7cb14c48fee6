/*
 * Inflates the custom_toast layout, puts the message in its text view and shows it as a short
 * toast centred vertically.
 */
package com.evmero.redgreen.applog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evmero.redgreen.R;

/**
 * <p>Shows a short toast with the app's custom layout, centred vertically.</p>
 */

public class RedGreenToast {

    public static void redGreenToast(String message, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root the layout's own root layout params are dropped; the toast window sets
        // the placement instead.
        View layout = inflater.inflate(R.layout.custom_toast, null);
        TextView tv = layout.findViewById(R.id.toast_txt);
        tv.setText(message);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        // CENTER_VERTICAL with zero offsets keeps the toast at mid-screen height.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

}
