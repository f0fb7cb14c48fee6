/*
 * Decides which backend calls to make, all from background AsyncTasks. PostAWS stores the context
 * and starts StatusCheckTask. That task opens the shared preferences and ensures a token. Then,
 * only while a non-empty token is stored, it sends the device location and starts the
 * feedback-questions task. It also starts the launch-details task when the saved version name is
 * missing or differs from the installed one. The prefs, editor and context fields are shared by
 * every task and helper, so PostAWS must run before any of them.
 */
package com.evmero.redgreen.awspostdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awsjsonbuilderfactory.JsonDeviceLocationDetailsBuild;
import com.evmero.redgreen.awsjsonbuilderfactory.JsonLaunchScreenDataBuild;
import com.evmero.redgreen.awsjsonbuilderfactory.JsonTokenBuild;
import com.evmero.redgreen.awsmodels.AppsInfo;
import com.evmero.redgreen.constants.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This class will validate and take decision on AWS API calls
 */

public class AWSStatusCheck {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * Starts as null and becomes a one-element set holding AWS_TOKEN after a successful token
     * build.
     */
    Set<String> tokenSet = null;

    private boolean sendDeviceLocation() {
        return new JsonDeviceLocationDetailsBuild(context).deviceLocationDetailsToJSon();
    }

    /**
     * Returns true at once when a non-empty token is already stored. Otherwise it asks
     * JsonTokenBuild for one and, on success, records AWS_TOKEN in the AWS_SET preference.
     * StatusCheckTask ignores this result and re-reads the token from preferences instead.
     */
    private boolean ensureToken(){
        boolean isTokenRetrieved;
        if(prefs.getString(Constants.AWS_TOKEN, null) == null || prefs.getString(Constants.AWS_TOKEN, null).isEmpty()) {
            editor = prefs.edit();
            // While tokenSet is still null, this commit removes AWS_SET, because a null set passed
            // to putStringSet clears the key.
            editor.putStringSet(Constants.AWS_SET, tokenSet).commit();
            // The assignment inside the condition keeps the build result in isTokenRetrieved
            // whether it succeeded or not.
            if (isTokenRetrieved = new JsonTokenBuild(context).buildJson()) {
                tokenSet = new HashSet<>();
                tokenSet.add(Constants.AWS_TOKEN);
                editor.putStringSet(Constants.AWS_SET, tokenSet);
                editor.commit();
            }
        } else {
            isTokenRetrieved = true;
        }
        return isTokenRetrieved;
    }

    /**
     * The context must be stored before the task starts, because every helper and inner task reads
     * this field.
     */
    public void PostAWS(Context context, ArrayList<AppsInfo> appsInfoList) {
        this.context = context;
        new StatusCheckTask().execute();
    }

    private class StatusCheckTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            prefs = context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
            // prefs and editor are assigned here, before ensureToken, which reads both.
            editor = prefs.edit();
            // Here the AWS api calls will be decided based upon the availability of token and respective tasks
            ensureToken();


            if (prefs.getString(Constants.AWS_TOKEN, null) != null && !prefs.getString(Constants.AWS_TOKEN, null).isEmpty()) {
                sendDeviceLocation();
            }

            if (prefs.getString(Constants.AWS_TOKEN, null) != null && !prefs.getString(Constants.AWS_TOKEN, null).isEmpty()) {
                new FeedbackQuestionsTask().execute();
            }

            if(prefs.getString(Constants.AWS_TOKEN, null) != null && !prefs.getString(Constants.AWS_TOKEN, null).isEmpty()){

                // Launch details are posted when no version name is saved, or when the saved one
                // differs from installedVersionName(). For example, saved "1.2" and installed
                // "1.3" posts, while saved "1.3" and installed "1.3" skips. installedVersionName
                // also queues the installed name on the shared editor without committing it.
                if((prefs.getString(Constants.AWS_RG_VERSION_NAME, null) != null && !prefs.getString(Constants.AWS_RG_VERSION_NAME, null).equalsIgnoreCase(installedVersionName())) || prefs.getString(Constants.AWS_RG_VERSION_NAME, null) == null){
                    new LaunchDetailsTask().execute();
                }
            }
            return null;
        }
    }

    private class LaunchDetailsTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            new JsonLaunchScreenDataBuild(context).launchDetailsToJSon();
            return null;
        }
    }
    private class FeedbackQuestionsTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            new AWSRGPost(context, Constants.FOR_FEEDBACK_QUESTIONS).getQuestions(Constants.FOR_FEEDBACK_QUESTIONS);
                return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The uninstall-feedback request starts only after the first getQuestions call has
            // returned. AWSRGPost runs each request on its own task, so the two posts may still
            // overlap.
            new AWSRGPost(context, Constants.FOR_UNINSTALL_FEEDBACK_QUESTIONS).getQuestions(Constants.FOR_UNINSTALL_FEEDBACK_QUESTIONS);
        }
    }
    /**
     * Looks up this app's own package through PackageManager and queues its versionName on the
     * shared editor. On NameNotFoundException, it reports the stack trace through
     * AWSExceptionDataBuild and prints it.
     */
    public String installedVersionName(){

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            editor.putString(Constants.AWS_RG_VERSION_NAME, packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            e.printStackTrace();
        }

        return packageInfo.versionName;
    }
}
