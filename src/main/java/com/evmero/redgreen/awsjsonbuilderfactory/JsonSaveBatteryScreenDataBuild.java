/*
 * Copies Constants.IMEI_NO and nine SavebatteryAWSDataModel getters into a JSON object and posts
 * it through AWSURLConnection.AwsPost to the savebattery address with
 * Constants.AWS_SAVEBATTERYDETAILS, then returns the object. The constructor only stores the
 * context and model. saveBatteryScreenDetailsToJSon replaces the json field on every call.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;
import android.util.Log;

import com.evmero.redgreen.applog.RedGreenLog;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awsmodels.SavebatteryAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSaveBatteryScreenDataBuild {

	SavebatteryAWSDataModel dataModel;
	Context context;
	JSONObject json;

	public JsonSaveBatteryScreenDataBuild(Context context, SavebatteryAWSDataModel model) {
		this.dataModel = model;
		this.context = context;
	}

	public JSONObject saveBatteryScreenDetailsToJSon() {
		json = new JSONObject();
		// A JSONException stops the remaining puts and the post, but the partly filled object is
		// still returned. Both exception types are passed to AWSExceptionDataBuild as stack trace
		// strings.
		try {
			json.put("imei", Constants.IMEI_NO);
			json.put("batteryPer", dataModel.getBatteryPer());
			json.put("cpuTemp", dataModel.getCpuTemp());
			json.put("blutoothResesult", dataModel.getBluetoothResult());
			json.put("savedScreenTimeoutPer", dataModel.getSavedScreenTimeoutPer());
			json.put("savedShutdownPer", dataModel.getSavedShutdownPer());
			json.put("reducedScreenBritnessPer", dataModel.getReducedScreenBrightnessPer());
			json.put("cpuTempReducedVal", dataModel.getCpuTempReducedVal());
			json.put("approximateBatterySaving", dataModel.getApproximateBatterySaving());
			json.put("runningAppsCount", dataModel.getRunningAppsCount());

			URL saveBattery = new URL(Constants.BaseURL + "redgeen/savebattery");
			new AWSURLConnection(saveBattery, context).AwsPost(json, Constants.AWS_SAVEBATTERYDETAILS);
			// This is logged after AwsPost returns and only when no exception was thrown, so the
			// entry shows the whole payload that was handed over.
			RedGreenLog.e(" ---####--- ","*****Save battery*****" + json);
		} catch (JSONException e) {
			AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
			e.printStackTrace();
		} catch (MalformedURLException e) {
			AWSExceptionDataBuild.exceptionDesc(
					Log.getStackTraceString(e));
			e.printStackTrace();
		}

		return json;
	}

}
