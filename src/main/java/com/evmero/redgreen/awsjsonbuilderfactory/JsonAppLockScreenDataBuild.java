/*
 * Copies the three counts from one AppLockAWSDataModel, with the IMEI, into a flat JSON object,
 * posts it synchronously through AWSURLConnection and returns the object. The model and context
 * are fixed at construction; each call builds a new object and stores it in json, replacing the
 * last one. Caught failures are only logged, and the post's true or false result is dropped.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awsmodels.AppLockAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the app-lock payload of locked, unlocked and total app counts from AppLockAWSDataModel
 * and posts it to the applock endpoint.
 */
public class JsonAppLockScreenDataBuild {

    AppLockAWSDataModel dataModel;
    Context context;
    JSONObject json;

    public JsonAppLockScreenDataBuild(Context context, AppLockAWSDataModel model) {
        this.dataModel = model;
        this.context = context;
    }

    /**
     * Returns the object whatever the post outcome. After a JSONException it holds only the keys
     * put before the failure.
     */
    public JSONObject appLockScreenDetailsToJSon() {
        json = new JSONObject();
        try {
            json.put("imei", Constants.IMEI_NO);
            json.put("lockedAppsCount", dataModel.getLockedAppsCount());
            json.put("unlockedAppsCount", dataModel.getUnlockedAppsCount());
            json.put("totalAppsCount", dataModel.getTotalAppsCount());

            // The URL is rebuilt from Constants.BaseURL on every call, so a changed base address
            // is used at once.
            URL appLock = new URL(Constants.BaseURL + "redgeen/" + Constants.AWS_APPLOCKDETAILS);
            // This blocks until the server answers or times out, so call it off the main thread.
            // AwsPost treats only Constants.AWS_TOKEN specially, so here the type just names the
            // endpoint.
            new AWSURLConnection(appLock, context).AwsPost(json, Constants.AWS_APPLOCKDETAILS);
        } catch (JSONException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        } catch (MalformedURLException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }

        return json;
    }

}
