/*
 * Downloads one of two feedback question sets with a GET and, when a body arrives, saves it in the
 * app's preferences file under the matching key. The same uninstall flag picks both the URL and
 * the key, so the regular set and the uninstall set never overwrite each other.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;
import android.util.Log;

import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches a feedback question set and keeps the server's JSON as it came, for NewFeedbackActivity
 * to read: the regular set under Constants.FEEDBACK_QUESTIONS, the uninstall set under
 * Constants.UNINSTALL_FEEDBACK_QUESTIONS.
 */
public class JsonFeedbackDataBuild {

    Context context;

    public JsonFeedbackDataBuild(Context context) {
        this.context = context;
    }

    /**
     * type is Constants.FOR_FEEDBACK_QUESTIONS or FOR_UNINSTALL_FEEDBACK_QUESTIONS. A failed
     * request leaves the stored set as it was.
     */
    public void feedbackData(String type) {
        // Any type other than the uninstall constant, null included, falls back to the regular
        // set. equalsIgnoreCase is called on the constant, so a null argument just gives false.
        boolean uninstall = Constants.FOR_UNINSTALL_FEEDBACK_QUESTIONS.equalsIgnoreCase(type);
        try {
            URL questionsURL = new URL(Constants.BaseURL
                    + (uninstall ? Constants.UNINSTALL_FEEDBACK_URL : Constants.FEEDBACK_URL));
            String questions = new AWSURLConnection(questionsURL, context).AwsGet();
            // AwsGet gives null on a failed request or a non-200 answer; this check keeps that
            // from erasing the last saved set.
            if (questions != null) {
                context.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE).edit()
                        .putString(uninstall ? Constants.UNINSTALL_FEEDBACK_QUESTIONS : Constants.FEEDBACK_QUESTIONS,
                                questions)
                        .commit();
            }
        } catch (MalformedURLException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
        }
    }

}
