/*
 * Background task that reads the app's private preferences and, once its background step
 * completes, hands its context and app list to AWSStatusCheck.PostAWS. That call starts the token,
 * device location, feedback and launch-detail requests.
 */
package com.evmero.redgreen.awspostdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.evmero.redgreen.awsmodels.AppsInfo;
import com.evmero.redgreen.constants.Constants;

import java.util.ArrayList;

/**
 * This class will validate and take decision on AWS API calls
 */

public class AWSInitialSet extends AsyncTask<Void,Void,Void>{
    private SharedPreferences prefs;
    private final Context context;

    private ArrayList<AppsInfo> appsInfoList;
    public AWSInitialSet(Context context){
        this.context = context;
        // Preferences are opened in the constructor, so doInBackground can read them without
        // further setup.
        prefs = context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
    }


    @Override
    protected Void doInBackground(Void... params) {
        if(prefs.getStringSet(Constants.AWS_SET, null) != null) {
            if (prefs.getStringSet(Constants.AWS_SET, null).contains(Constants.AWS_DEVICEAPPDETAILS)) {
            }
        }

       return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // onPostExecute runs on the UI thread after doInBackground returns, so the status check
        // always starts after the preference read.
        new AWSStatusCheck().PostAWS(context, appsInfoList);
    }
}
