/*
 * Sends the registration id and status given at construction, with Constants.IMEI_NO, to the
 * common/notification address through AWSURLConnection.AwsPost, and returns its boolean result.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPushNotifications {

	public Context ctx;
	JSONObject json;
	final String regId;
	final String status;

	public JsonPushNotifications(Context ctx, String regId, String status) {
		this.ctx = ctx;
		this.regId = regId;
		this.status = status;
	}

	public boolean sendReg() {
		json = new JSONObject();
		// This stays false unless AwsPost runs. A JSONException, which is only printed, also ends
		// in false.
		boolean result = false;
		try {
			json.put("imei", Constants.IMEI_NO);
			json.put("reg_Id", regId);
			json.put("status", status);
			URL notificationURL = new URL(Constants.BaseURL
					+ "common/notification");
			result = new AWSURLConnection(notificationURL, ctx).AwsPost(json,
					Constants.AWS_PUSHNOTIFICATION);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
			e.printStackTrace();
			// Only the URL failure is reported to AWSExceptionDataBuild before returning false.
			return false;
		}
		// The field is cleared after each call, so it holds no payload between calls.
		if (json != null) {
			json = null;
		}
		return result;
	}

}
