/*
 * Copies Constants.IMEI_NO and eleven SpeedBoosterAWSDataModel getters into a JSON object.
 * speedBoosterScreenDetailsToJSon sends that object through AWSURLConnection.AwsPost to the
 * speedbooster address with Constants.AWS_SPEEDBOOSTERDETAILS, then returns it. The constructor
 * only stores the context and model, and each call replaces the json field.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awsmodels.SpeedBoosterAWSDataModel;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSpeedBoosterScreenDataBuild {

	SpeedBoosterAWSDataModel dataModel;
	Context context;
	JSONObject json;

	public JsonSpeedBoosterScreenDataBuild(Context context, SpeedBoosterAWSDataModel model) {
		this.dataModel = model;
		this.context = context;
	}

	/**
	 * The boolean from AwsPost is dropped, so callers get the payload back but cannot tell from
	 * this method whether it was accepted. The model must not be null, since every getter is
	 * called.
	 */
	public JSONObject speedBoosterScreenDetailsToJSon() {
		json = new JSONObject();
		// A failing put skips the later puts and the post, and the partly filled object is
		// returned. Either exception is passed to AWSExceptionDataBuild as a stack trace string
		// and printed.
		try {
			json.put("imei", Constants.IMEI_NO);
			json.put("filledJunkSize", dataModel.getFilledJunkSize());
			json.put("filledRamSize", dataModel.getFilledRamSize());
			json.put("appsRunBackground", dataModel.getAppsRunBackground());
			json.put("browsingHistoryCount", dataModel.getBrowsingHistoryCount());
			json.put("junckFilesCount", dataModel.getJunkFilesCount());
			json.put("clearBrowsingHistoryCount", dataModel.getClearBrowsingHistoryCount());
			json.put("clearAppsRunBackground", dataModel.getClearAppsRunBackground());
			json.put("clearRamSize", dataModel.getClearRamSize());
			json.put("clearJunkSize", dataModel.getClearJunkSize());
			json.put("cleanType", dataModel.getCleanType());
			json.put("clipboardCleaned", dataModel.getClipboardCleaned());
			
			URL speedBooster = new URL(Constants.BaseURL + "redgeen/speedbooster");
			new AWSURLConnection(speedBooster, context).AwsPost(json, Constants.AWS_SPEEDBOOSTERDETAILS);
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
