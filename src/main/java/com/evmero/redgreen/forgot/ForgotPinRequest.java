/*
 * Sends the forgot-PIN request in the background and shows the two overlay dialogs the lock
 * screens use around it. postMethodForgotPin checks the stored e-mail, token and network, then an
 * AsyncTask posts the JSON. A 200 is reported back through the ForgotPin callback on the main
 * thread. Static fields hold the dialogs, so dismissDialog can close them from any caller. Showing
 * a new dialog of a kind replaces the field, not a window already on screen.
 */
package com.evmero.redgreen.forgot;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.SixDigitPinActivity;
import com.evmero.redgreen.awsserviceimpl.AWSServiceImpl;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.listeners.ForgotPin;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forgot-PIN request the lock overlays send (PatternService, UnInstallPatternService,
 * UninstallFingerPrintService, FingerPrintService), and the overlay dialogs they show around it.
 * The dialogs are shown from a service or an application context, so they use an overlay window
 * type.
 */
public class ForgotPinRequest {

    /**
     * Static so the static show and dismiss methods share them; only the latest of each kind is
     * kept.
     */
    private static Dialog savingModeDialog;
    private static Dialog forgotPasswordDialog;

    /**
     * Posts {"imei", "mail", "pin"} to AWSServiceImpl.APPLOCK_PIN_URL for the registered e-mail.
     * Pin "0" asks the server to mail a new six-digit code, which it also returns; the code is kept
     * under AWSServiceImpl.SIXDIGITPIN and callback.successResponse() runs on the main thread.
     *
     * @return false, with nothing sent, without a network, a server token or a registered e-mail;
     * then no callback follows.
     */
    public boolean postMethodForgotPin(Context context, String pin, ForgotPin callback) {
        SharedPreferences prefs = Utility.getSharedPreferences(context);
        String mail = prefs.getString(context.getString(R.string.forgot_email_done), "");
        String token = prefs.getString(Constants.AWS_TOKEN, "");
        // Every check runs before any thread starts, so false always means no request and no
        // callback.
        if (!Utility.isNetworkAvailable(context) || token == null || token.isEmpty() || mail.isEmpty()) {
            return false;
        }
        // The task gets the application context, so it holds no activity or service. The thread
        // pool executor runs it alongside other AsyncTasks instead of queueing it on the serial
        // default.
        new ForgotPinTask(context.getApplicationContext(), mail, pin, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * A static nested class keeps no reference to the outer ForgotPinRequest.
     */
    private static class ForgotPinTask extends AsyncTask<Void, Void, Integer> {
        private final Context context;
        private final String mail;
        private final String pin;
        private final ForgotPin callback;

        ForgotPinTask(Context context, String mail, String pin, ForgotPin callback) {
            this.context = context;
            this.mail = mail;
            this.pin = pin;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            JSONObject json = new JSONObject();
            try {
                // Uses the stored imei, or Constants.IMEI_NO when none is stored. A JSONException
                // is only logged, and the body then holds whichever keys were already put.
                json.put("imei", Utility.getSharedPreferences(context)
                        .getString(context.getString(R.string.imei), Constants.IMEI_NO));
                json.put("mail", mail);
                json.put("pin", pin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stores the server's "message" (the six-digit code) under SIXDIGITPIN on a 200.
            return SixDigitPinActivity.postRequestWithToken(AWSServiceImpl.APPLOCK_PIN_URL,
                    json.toString(), context);
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            // Only a 200 reaches the callback. Any other code is logged, and the caller hears
            // nothing.
            if (responseCode == 200) {
                if (callback != null) {
                    callback.successResponse();
                }
            } else {
                Log.e("ForgotPinRequest", "forgot pin request failed: " + responseCode);
            }
        }
    }

    /**
     * Overlay types: TYPE_APPLICATION_OVERLAY from Android O on, TYPE_SYSTEM_ALERT before it.
     */
    private static void setOverlayType(Dialog dialog) {
        Window window = dialog.getWindow();
        // With no window there is nothing to set, and the dialog keeps its default type.
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /**
     * Tells the user that power saving keeps the request from going out; the button closes it.
     */
    public static void showAlertDialogSavingMode(Context context, String message, String buttonText) {
        try {
            // Each call builds a fresh dialog and overwrites the field.
            savingModeDialog = new Dialog(context);
            savingModeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The type must be set before show, because that is when the window is added.
            setOverlayType(savingModeDialog);
            savingModeDialog.setContentView(R.layout.forgot_pin_alert);
            // Touching outside does nothing. Unlike the forgot-password dialog, this one is still
            // cancelable with the back key.
            savingModeDialog.setCanceledOnTouchOutside(false);
            TextView messageView = (TextView) savingModeDialog.findViewById(R.id.applock_message);
            Button okButton = (Button) savingModeDialog.findViewById(R.id.okBtn);
            messageView.setText(message);
            okButton.setText(buttonText);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (savingModeDialog != null && savingModeDialog.isShowing()) {
                        savingModeDialog.dismiss();
                    }
                }
            });
            savingModeDialog.show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user where the code or PIN was mailed; the first words are bold and black.
     */
    public static void showForgotPasswordAlertDialog(final Context context, String message) {
        try {
            forgotPasswordDialog = new Dialog(context);
            forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setOverlayType(forgotPasswordDialog);
            forgotPasswordDialog.setContentView(R.layout.forgot_pin_alert);
            forgotPasswordDialog.setCanceledOnTouchOutside(false);
            // Neither the back key nor an outside touch closes it; only the OK button does.
            forgotPasswordDialog.setCancelable(false);
            TextView messageView = (TextView) forgotPasswordDialog.findViewById(R.id.applock_message);
            Button okButton = (Button) forgotPasswordDialog.findViewById(R.id.okBtn);
            SpannableString spannable = new SpannableString(message);
            // Bold and black cover characters 0 to 10, or the whole message when it is shorter; a
            // 5-character message is bold throughout.
            int boldEnd = Math.min(11, message.length());
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, boldEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)),
                    0, boldEnd, 0);
            messageView.setText(spannable);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
                        forgotPasswordDialog.dismiss();
                        // The analytics event is sent only when the tap actually dismissed a
                        // showing dialog.
                        FirebaseAnalyticsInstance.sendEvent(context, context.getString(R.string.pinscreen),
                                context.getString(R.string.forgotpassword_dialog_ok_btn_clicked));
                    }
                }
            });
            forgotPasswordDialog.show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes whichever of the two dialogs is open; the overlays call it when they close.
     */
    public static void dismissDialog() {
        // Each dialog is checked on its own, so both close if both are open. A field never shown
        // is null and is skipped.
        if (savingModeDialog != null && savingModeDialog.isShowing()) {
            savingModeDialog.dismiss();
        }
        if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
            forgotPasswordDialog.dismiss();
        }
    }
}
