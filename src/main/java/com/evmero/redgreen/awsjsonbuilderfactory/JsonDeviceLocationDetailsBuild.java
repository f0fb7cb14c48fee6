/*
 * Reports the device's position on each call. DeviceLocationDetails is asked for a location, and
 * only when it has one is its AddressInfo read and copied, with the IMEI, into a new JSON object.
 * That object goes to the common path, not the redgeen path the screen builders use. Unlike those
 * builders, this method returns whether the post worked and keeps nothing between calls.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;
import android.util.Log;

import com.evmero.redgreen.awsanalyticsdatalogic.DeviceLocationDetails;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awsmodels.AddressInfo;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the device's last known location with the address the geocoder gives for it to the
 * devicelocationdetails endpoint.
 */
public class JsonDeviceLocationDetailsBuild {

    Context context;

    public JsonDeviceLocationDetailsBuild(Context context) {
        this.context = context;
    }

    /**
     * Returns false when no location is known (no provider on, no permission, no fix yet) or the
     * post fails; otherwise AwsPost's result. The coordinates come with the address, so fields the
     * geocoder could not give (all of them when it finds no address) are left out.
     */
    public boolean deviceLocationDetailsToJSon() {
        DeviceLocationDetails locationDetails = new DeviceLocationDetails(context);
        // Because of this early return, getAddress is reached only after getLocation has reported
        // true.
        if (!locationDetails.getLocation()) {
            return false;
        }
        AddressInfo address = locationDetails.getAddress();
        try {
            JSONObject json = new JSONObject();
            json.put("imei", Constants.IMEI_NO);
            json.put("lat", address.getLat());
            json.put("lon", address.getLon());
            json.put("city", address.getCity());
            json.put("state", address.getState());
            json.put("zipCode", address.getZipCode());

            URL locationURL = new URL(Constants.BaseURL + "common/" + Constants.AWS_DEVICELOCATIONDETAILS);
            // Both a successful post and a failed one end the method here, so the final return
            // false is reached only after a caught exception.
            return new AWSURLConnection(locationURL, context).AwsPost(json, Constants.AWS_DEVICELOCATIONDETAILS);
        } catch (JSONException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        } catch (MalformedURLException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }
        return false;
    }

}
