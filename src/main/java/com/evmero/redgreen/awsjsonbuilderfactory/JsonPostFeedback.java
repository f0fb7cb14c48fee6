/*
 * Hands a caller-built JSONObject to AWSURLConnection.AwsPost for the URL given at construction,
 * tagged with Constants.POST_FEEDBACK_ANSWERS. It returns the boolean AwsPost reports, which the
 * posted field also keeps until the next call.
 */
package com.evmero.redgreen.awsjsonbuilderfactory;

import android.content.Context;

import com.evmero.redgreen.awspostdata.AWSURLConnection;
import com.evmero.redgreen.constants.Constants;

import java.net.URL;

import org.json.JSONObject;

public class JsonPostFeedback {
	Context context;
	URL url;
	boolean posted;

	public JsonPostFeedback(Context context, URL url) {
		this.context = context;
		this.url = url;
	}

	public boolean postFeedbackQuestions(JSONObject obj) {
		posted = new AWSURLConnection(url, context).AwsPost(obj, Constants.POST_FEEDBACK_ANSWERS);

		return posted;
	}

}
