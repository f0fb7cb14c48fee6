/*
 * Wraps HttpURLConnection for three jobs: posting a JSON body, getting a text body, and turning a
 * recommended-apps array into AppData's list. Each public call opens a fresh connection through
 * open and closes it in finally. The token that AwsPost stores after a token request is read back
 * by open on every later request, so the token request must succeed before any call that needs
 * authToken can carry it. Failures are logged and turned into false or null; they are never
 * thrown.
 */
package com.evmero.redgreen.awspostdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.global.AppData;
import com.evmero.redgreen.global.RecommendUsData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP transport to the vendor's server. Every request carries the headers ApiInterface names:
 * IMEI (Constants.IMEI_NO) and authToken (the token stored under Constants.AWS_TOKEN), each only
 * once it is known. Must be used off the main thread.
 *
 * Shapes read here: the token request answers {"token": "..."}; the recommended-apps list is a JSON
 * array of {"appTitle", "appDesc", "packageName", "encodedLogo" (Base64 image)}.
 */
public class AWSURLConnection {

    /**
     * The limit applies separately to connecting and to each wait for data, so one slow call can
     * take longer than 15 seconds in total.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final URL url;
    /**
     * open reads the token from here on every request, so a token stored by an earlier AwsPost is
     * picked up without building a new object.
     */
    private final SharedPreferences prefs;

    public AWSURLConnection(URL url, Context context) {
        this.url = url;
        // The same preferences file AWSStatusCheck reads the token from.
        prefs = context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Posts the object as JSON and returns true when the server answers 200. For the token request
     * (type Constants.AWS_TOKEN) it is true only when a token came back, which is then stored under
     * Constants.AWS_TOKEN and under "headerToken", the key the forgot-PIN requests read.
     */
    public boolean AwsPost(JSONObject json, String type) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, "POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            // The body is the object's compact JSON text in UTF-8. The stream is closed before the
            // response code is read.
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, such as 201 or 204, counts as failure even if the server
            // accepted the data.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            String body = read(connection.getInputStream());
            if (Constants.AWS_TOKEN.equals(type)) {
                // A missing token key gives the default, which the isEmpty check below treats as
                // failure. A body that is not a JSON object throws and is caught as failure.
                String token = new JSONObject(body).optString("token", "");
                if (token.isEmpty()) {
                    return false;
                }
                // commit writes before returning, so the next open on any AWSURLConnection already
                // sends the new token.
                prefs.edit().putString(Constants.AWS_TOKEN, token).putString("headerToken", token).commit();
            }
            return true;
        } catch (IOException | JSONException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * GETs this connection's URL and returns the body, or null when the request fails or the
     * server does not answer 200.
     */
    public String AwsGet() {
        return get(url);
    }

    /**
     * Reads the recommended apps from the given URL into AppData's list, replacing it. On any
     * failure AppData keeps the list it had.
     */
    public void performGetCall(URL getUrl) {
        String body = get(getUrl);
        if (body == null) {
            return;
        }
        try {
            JSONArray apps = new JSONArray(body);
            // The new list is handed to AppData only after the whole array has parsed, so a bad
            // entry partway through leaves the old list in place rather than a partial one.
            ArrayList<RecommendUsData> recommendations = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                RecommendUsData data = new RecommendUsData();
                // optString returns a default instead of throwing when a key is missing, so an
                // entry that lacks a field is still added.
                data.setApptitle(app.optString("appTitle"));
                data.setAppDesc(app.optString("appDesc"));
                data.setPackageName(app.optString("packageName"));
                data.setEncodedLogo(app.optString("encodedLogo"));
                recommendations.add(data);
            }
            AppData.getInstance().setRecommendUsDataArrayList(recommendations);
        } catch (JSONException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }
    }

    private String get(URL target) {
        HttpURLConnection connection = null;
        try {
            connection = open(target, "GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(URL target, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestProperty("Content-Type", "application/json");
        if (Constants.IMEI_NO != null) {
            connection.setRequestProperty("IMEI", Constants.IMEI_NO);
        }
        String token = prefs.getString(Constants.AWS_TOKEN, null);
        if (token != null) {
            connection.setRequestProperty("authToken", token);
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder body = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops line endings, so each line gets a newline appended, and a non-empty
            // body always ends with one. For example, the body ok comes back as ok followed by a
            // newline, and that is the form feedback questions are stored in.
            body.append(line).append('\n');
        }
        reader.close();
        return body.toString();
    }
}
