/*
 * Wraps one JsonPushNotifications.sendReg call in an AsyncTask. The three values are fixed at
 * construction, and the send runs on the task's worker thread once execute is called.
 */
package com.evmero.redgreen.awspostdata;

import android.content.Context;
import android.os.AsyncTask;

import com.evmero.redgreen.awsjsonbuilderfactory.JsonPushNotifications;

/**
 * Sends the push registration id with the notifications switch ("1" on, "0" off) to the server off
 * the main thread.
 */
public class PushTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final String regId;
    private final String status;

    public PushTask(Context context, String regId, String status) {
        // The application context, so a screen that closes before the post ends is not held.
        this.context = context.getApplicationContext();
        this.regId = regId;
        this.status = status;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A new sender is built on each run, and its Boolean becomes the task's result.
        return new JsonPushNotifications(context, regId, status).sendReg();
    }
}
