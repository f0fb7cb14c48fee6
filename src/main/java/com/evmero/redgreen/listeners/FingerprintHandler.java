/*
 * Wraps one FingerprintManager authentication: the caller builds it with a listener, then calls
 * startAuth with the manager and a CryptoObject. Every framework callback funnels through report,
 * which logs under the from tag, updates statusText and calls the listener, so all outcomes reach
 * the caller the same way. The CancellationSignal made in startAuth is the only state shared
 * between starting and the callbacks.
 */
package com.evmero.redgreen.listeners;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmero.redgreen.applog.RedGreenLog;

/**
 * Listens for one fingerprint and reports each outcome to the listener: success(true, ...) when a
 * registered finger matches, success(false, text) for a finger that does not match, a hint from the
 * sensor or an error (for example too many attempts). The text also goes to statusText when one is
 * given. Listening stops after a match or an error.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private final Context context;
    private final TextView statusText;
    // Who asked, e.g. "fromService"; used as the log tag.
    private final String from;
    private final FingerPrintServiceListener listener;
    private final boolean showStatusOnSuccess;
    /**
     * Null until startAuth passes the permission check; each call makes a new one, replacing the
     * last.
     */
    private CancellationSignal cancellationSignal;

    /**
     * statusText may be null; showStatusOnSuccess puts the success text there too, otherwise only
     * failures are shown in it.
     */
    public FingerprintHandler(Context context, TextView statusText, String from,
                              FingerPrintServiceListener listener, boolean showStatusOnSuccess) {
        this.context = context;
        this.statusText = statusText;
        this.from = from;
        this.listener = listener;
        this.showStatusOnSuccess = showStatusOnSuccess;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // Without USE_FINGERPRINT the sensor is never asked, yet the caller still hears
        // success(false, ...) through report, so it needs no separate permission path.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            report(false, "Fingerprint authentication permission not enabled");
            return;
        }
        cancellationSignal = new CancellationSignal();
        // cryptoObject may be null for a check that only needs a matching finger.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        report(false, "Fingerprint Authentication error\n" + errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help is not final: the sensor keeps listening, so success(false, ...) can come several
        // times before a match or an error.
        report(false, "Fingerprint Authentication help\n" + helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that did not match; listening goes on, as it does after help.
        report(false, "Fingerprint Authentication failed.");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // A match ends this check, so the sensor is released for the next one.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        report(true, "Fingerprint Authentication succeeded.");
    }

    private void report(boolean flag, String message) {
        RedGreenLog.d(from, message);
        // Failures always show; a success shows only when showStatusOnSuccess is set. For example,
        // flag true with showStatusOnSuccess false logs the text and passes it to the listener,
        // while statusText keeps its previous text.
        if (statusText != null && (!flag || showStatusOnSuccess)) {
            statusText.setText(message);
        }
        // listener may be null; then only the log and statusText see the outcome.
        if (listener != null) {
            listener.success(flag, message);
        }
    }
}
