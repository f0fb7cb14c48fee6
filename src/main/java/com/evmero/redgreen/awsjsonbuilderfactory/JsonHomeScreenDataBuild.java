/*
 * Builds a JSON object from Constants.IMEI_NO and fifteen HomeAWSDataModel getters, hands it to
 * AWSURLConnection.AwsPost with the homesetting address and Constants.AWS_HOMEDETAILS, and returns
 * it. The constructor only stores the context and model. homeScreenDetailsToJSon builds a new json
 * field on each call.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awsmodels.HomeAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHomeScreenDataBuild {

	HomeAWSDataModel dataModel;
	Context context;
	JSONObject json;

	public JsonHomeScreenDataBuild(Context context, HomeAWSDataModel model) {
		this.dataModel = model;
		this.context = context;
	}

	/**
	 * Every getter is read from dataModel, so the model must not be null. The boolean from AwsPost
	 * is not kept, and the json field is returned on every path.
	 */
	public JSONObject homeScreenDetailsToJSon() {
		json = new JSONObject();
		// A JSONException from any put skips the later puts and the post, so only the keys added
		// so far remain. Unlike the URL failure, it is only printed.
		try {

			json.put("imei", Constants.IMEI_NO);
			json.put("romSize", dataModel.getRomSize());
			json.put("ramSize", dataModel.getRamSize());
			json.put("speedBoosterJunkFileSize",
					dataModel.getSpeedBoosterJunkFileSize());
			json.put("batterPercentage", dataModel.getBatteryPercentage());
			json.put("appManagerInstalledAppsCount",
					dataModel.getAppManagerInstalledAppsCount());
			json.put("appManagerFavouriteAppsCount",
					dataModel.getAppManagerFavouriteAppsCount());
			json.put("appManagerTotalAppsCount",
					dataModel.getAppManagerTotalAppsCount());
			json.put("appLockLockedAppsCount",
					dataModel.getAppLockLockedAppsCount());
			json.put("appLockUnlockedAppsCount",
					dataModel.getAppLockUnlockedAppsCount());
			json.put("appLockTotalAppsCount",
					dataModel.getAppLockTotalAppsCount());
			json.put("dataSecurityNoOfAppsAllowed",
					dataModel.getDataSecurityNoOfAppsAllowed());
			json.put("dataSecurityNoOfAppsDenied",
					dataModel.getDataSecurityNoOfAppsDenied());
			json.put("romSavedPast1Month", dataModel.getRomSavedPast1Month());
			json.put("ramSavedPast1Month", dataModel.getRamSavedPast1Month());
			json.put("lastCleanedDateTime", dataModel.getLastCleanedDateTime());

			// A MalformedURLException, thrown when BaseURL plus the path is not a valid URL, skips
			// the post and is reported to AWSExceptionDataBuild.
			URL homeSettings = new URL(Constants.BaseURL + "redgeen/homesetting");
			new AWSURLConnection(homeSettings, context).AwsPost(json, Constants.AWS_HOMEDETAILS);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
			e.printStackTrace();
		}

		return json;
	}

}
