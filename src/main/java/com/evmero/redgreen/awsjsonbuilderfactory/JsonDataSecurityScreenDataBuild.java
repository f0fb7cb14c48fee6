/*
 * Reads the allowed, denied and total counts from a DataSecurityAWSDataModel and writes them with
 * the IMEI into a new JSON object kept in json. The object is posted synchronously before it is
 * returned. A failed post still returns the full object, because the post result is ignored; only
 * a parse or URL failure is logged.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awsmodels.DataSecurityAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the data security payload of allowed, denied and total app counts from
 * DataSecurityAWSDataModel and posts it to the datasecurity endpoint.
 */
public class JsonDataSecurityScreenDataBuild {

    DataSecurityAWSDataModel dataModel;
    Context context;
    JSONObject json;

    public JsonDataSecurityScreenDataBuild(Context context, DataSecurityAWSDataModel model) {
        this.dataModel = model;
        this.context = context;
    }

    /**
     * Returns the object whatever the post outcome. After a JSONException it holds only the keys
     * put before the failure.
     */
    public JSONObject dataSecurityScreenDetailsToJSon() {
        json = new JSONObject();
        try {
            // A null Constants.IMEI_NO makes put remove the imei key, so the request goes out
            // without it.
            json.put("imei", Constants.IMEI_NO);
            json.put("allowedAppsCount", dataModel.getAllowedAppsCount());
            json.put("deniedAppsCount", dataModel.getDeniedAppsCount());
            // The total is sent as the model holds it; nothing here checks it against allowed plus
            // denied.
            json.put("totalAppsCount", dataModel.getTotalAppsCount());

            URL dataSecurity = new URL(Constants.BaseURL + "redgeen/" + Constants.AWS_DATASECURITYDETAILS);
            new AWSURLConnection(dataSecurity, context).AwsPost(json, Constants.AWS_DATASECURITYDETAILS);
        } catch (JSONException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        } catch (MalformedURLException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }

        return json;
    }

}
