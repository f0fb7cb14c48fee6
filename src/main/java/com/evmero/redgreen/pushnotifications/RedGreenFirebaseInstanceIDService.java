package com.evmero.redgreen.pushnotifications;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evmero.redgreen.applog.RedGreenLog;
import com.evmero.redgreen.awspostdata.PushTask;
import com.evmero.redgreen.constants.Constants;

/**
 *
 * This class extends FirebaseInstanceIdService for saving the FCM_GCM registered token
 * into Preference
 */

public class RedGreenFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Saves the token into preferences and, when an AWS token is already stored,
     * posts it with a PushTask.
     *
     * @param token The new token.
     */
    private void saveToken(final String token) {

        // Commit writes synchronously, so the new token is stored before PushTask is started.
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Constants.regId, token);

        RedGreenLog.d("Token---> ", "---RedGreenFirebaseInstanceIDService=---> "+token);

        editor.commit();

        String awsToken = preferences.getString(Constants.AWS_TOKEN, null);
        // The token is posted only when an AWS token is already stored. Otherwise it is only kept
        // in preferences.
        if ( awsToken != null)
            new PushTask(RedGreenFirebaseInstanceIDService.this, token, "1").execute();

    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        //Getting registration token
        String token = "";
        if(FirebaseInstanceId.getInstance()!=null) {
            // Nothing is saved or broadcast while no token is available, so a null token never
            // reaches preferences or listeners.
            if(FirebaseInstanceId.getInstance().getToken()!=null) {
                token = FirebaseInstanceId.getInstance().getToken();

                saveToken(token);
                // Notify that registration has completed.
                Intent registrationComplete = new Intent(Constants.REGISTRATION_COMPLETE);
                // Local receivers of REGISTRATION_COMPLETE read the token from the "token" extra.
                registrationComplete.putExtra("token", token);
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            }
        }

    }
}
