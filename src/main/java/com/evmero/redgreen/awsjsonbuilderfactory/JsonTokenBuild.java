/*
 * Sends the stored push token with Constants.IMEI_NO to the common/token address through
 * AWSURLConnection.AwsPost, but only when Utility.isNetworkAvailable reports a connection.
 * buildJson returns the boolean from AwsPost, or false when nothing was sent.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.utility.Utility;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTokenBuild {

    private final Context context;

    public JsonTokenBuild(Context context) {
        this.context = context;
    }

    public boolean buildJson() {
        // This check runs first, so with no network no preferences are read and nothing is logged
        // or posted.
        if (!Utility.isNetworkAvailable(context))
            return false;
        boolean result = false;
        try {
            JSONObject json = new JSONObject();

            json.put("imei", Constants.IMEI_NO);
            // The push token stored under Constants.regId; a null value leaves the token key out.
            json.put("token", context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE).getString(Constants.regId, null));

            // Writes the full payload, imei and token included, to the error log on every call
            // that passes the network check.
            Log.e("==============", "jsonParam===========>" + json.toString());
            URL tokenURL = new URL(Constants.BaseURL
                    + "common/token");
            result = new AWSURLConnection(tokenURL, context).AwsPost(json, Constants.AWS_TOKEN);
        } catch (MalformedURLException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            e.printStackTrace();
        } catch (JSONException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            e.printStackTrace();
            // Both exceptions end in false. This one returns directly, and the
            // MalformedURLException path falls through to return result, which is still false.
            return false;
        }
        return result;
    }

}
