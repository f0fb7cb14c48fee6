/*
 * Reads the app's own version from PackageManager and saves the version name in the REDGREEN_PREFS
 * preferences under Constants.AWS_RG_VERSION_NAME. It then sends the imei, version code and
 * version name through AWSURLConnection.AwsPost to the launch address. The constructor opens the
 * preferences and one editor, which launchDetailsToJSon reuses on each call.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLaunchScreenDataBuild {

	public Context ctx;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	JSONObject json;

	public JsonLaunchScreenDataBuild(Context ctx) {
		this.ctx = ctx;
		preferences = ctx.getSharedPreferences(Constants.REDGREEN_PREFS,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public JSONObject launchDetailsToJSon() {
		json = new JSONObject();
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			// --store versionName into preferences
			editor.putString(Constants.AWS_RG_VERSION_NAME, pInfo.versionName);
			// This is committed before any JSON is built, so the saved version name stays even if
			// a later put or the URL fails.
			editor.commit();

			json.put("imei", Constants.IMEI_NO);
			json.put("appVersionCode", pInfo.versionCode);
			json.put("appVersionName", pInfo.versionName);
			URL launchSettings = new URL(Constants.BaseURL + "redgeen/launch");
			new AWSURLConnection(launchSettings, ctx).AwsPost(json,
					Constants.AWS_LAUNCHDETAILS);
		} catch (JSONException e) {
			AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
			e.printStackTrace();
		} catch (MalformedURLException e) {
			AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
			e.printStackTrace();
		}

		// Whatever failed, the caller gets the json field, and it is empty when getPackageInfo
		// threw because no put had run yet. Each of the three exceptions is reported to
		// AWSExceptionDataBuild and printed.
		return json;
	}

}
