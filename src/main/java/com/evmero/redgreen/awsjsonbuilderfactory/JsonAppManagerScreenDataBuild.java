/*
 * Copies the app manager screen's state and three counts from an AppManagerAWSDataModel into a
 * JSON object, posts it synchronously to the redgeen path and returns the object to the caller.
 * Each call replaces the json field with a fresh object, while the model and context stay as the
 * constructor set them. Caught failures are logged, and the post's boolean result is not kept.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awsmodels.AppManagerAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the app manager payload of favourite, installed and total app counts and the screen state
 * from AppManagerAWSDataModel and posts it to the appmanager endpoint.
 */
public class JsonAppManagerScreenDataBuild {

    AppManagerAWSDataModel dataModel;
    Context context;
    JSONObject json;

    public JsonAppManagerScreenDataBuild(Context context, AppManagerAWSDataModel model) {
        this.dataModel = model;
        this.context = context;
    }

    /**
     * Returns the object whatever the post outcome. After a JSONException it holds only the keys
     * put before the failure.
     */
    public JSONObject appManagerScreenDetailsToJSon() {
        json = new JSONObject();
        try {
            json.put("imei", Constants.IMEI_NO);
            // state goes in with whatever type getState returns, so the kind of the JSON value
            // follows the model.
            json.put("state", dataModel.getState());
            json.put("favAppsCount", dataModel.getFavAppsCount());
            json.put("installedAppsCount", dataModel.getInstalledAppsCount());
            json.put("totalAppsCount", dataModel.getTotalAppsCount());

            URL appManager = new URL(Constants.BaseURL + "redgeen/" + Constants.AWS_APPMANAGERDETAILS);
            // The request blocks until the server answers or times out, so callers must be off the
            // main thread.
            new AWSURLConnection(appManager, context).AwsPost(json, Constants.AWS_APPMANAGERDETAILS);
        } catch (JSONException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        } catch (MalformedURLException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }

        return json;
    }

}
