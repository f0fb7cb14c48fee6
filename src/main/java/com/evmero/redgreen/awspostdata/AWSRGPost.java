package com.evmero.redgreen.awspostdata;

import android.content.Context;
import android.os.AsyncTask;

import com.evmero.redgreen.awsjsonbuilderfactory.JsonAppLockScreenDataBuild;
import com.evmero.redgreen.awsjsonbuilderfactory.JsonAppManagerScreenDataBuild;
import com.evmero.redgreen.awsjsonbuilderfactory.JsonDataSecurityScreenDataBuild;
import com.evmero.redgreen.awsjsonbuilderfactory.JsonFeedbackDataBuild;
import com.evmero.redgreen.awsjsonbuilderfactory.JsonHomeScreenDataBuild;
import com.evmero.redgreen.awsjsonbuilderfactory.JsonSaveBatteryScreenDataBuild;
import com.evmero.redgreen.awsjsonbuilderfactory.JsonSpeedBoosterScreenDataBuild;
import com.evmero.redgreen.awsmodels.AppLockAWSDataModel;
import com.evmero.redgreen.awsmodels.AppManagerAWSDataModel;
import com.evmero.redgreen.awsmodels.DataSecurityAWSDataModel;
import com.evmero.redgreen.awsmodels.HomeAWSDataModel;
import com.evmero.redgreen.awsmodels.SavebatteryAWSDataModel;
import com.evmero.redgreen.awsmodels.SpeedBoosterAWSDataModel;
import com.evmero.redgreen.constants.Constants;

/**
 * This class is to post the data from screens which are located inside Red Green Menu.
 * Based on the respective screen the class object will be initiated with the respective screen details as AWSDataModel object.
 * Select the API by validating the screenType
 * Post the data into server
 */

public class AWSRGPost {

    //AWS model classes for each screens
    private HomeAWSDataModel homeData;
    private AppManagerAWSDataModel appManagerData;
    private SpeedBoosterAWSDataModel speedBoosterData;
    private SavebatteryAWSDataModel saveBatteryData;
    private AppLockAWSDataModel appLockData;
    private DataSecurityAWSDataModel dataSecurityData;

    //type of respective screen
    private String screenType;
    private Context context;

    /*
    Receives the parameters which are needed to post the data of the screen
     */
   public AWSRGPost(Context context, String screenType){
        this.context = context;
        this.screenType = screenType;
    }


    /*
    *   APP LOCK SCREEN
    * */
    public void appLockData(AppLockAWSDataModel appLockData){
        this.appLockData = appLockData;
        // Each call starts a new task, so repeated calls post again rather than replacing a queued
        // post.
        new PostScreenDataTask().execute();
    }

    /*
    *   APP MANAGER SCREEN
    * */
    public void appManagerData(AppManagerAWSDataModel appManagerData){
        this.appManagerData = appManagerData;
        new PostScreenDataTask().execute();
    }

    /*
    *   DATA SECURITY SCREEN
    * */
    public void dataSecurityData(DataSecurityAWSDataModel dataSecurityData){
        this.dataSecurityData = dataSecurityData;
        new PostScreenDataTask().execute();
    }

    /*
        *   FEEDBACK QUESTIONS
        * */
    public void getQuestions(String screen){
        new PostScreenDataTask().execute();
    }

    /*
        *   HOME SCREEN
        * */
    public void homeData(HomeAWSDataModel homeData){
        this.homeData = homeData;
        new PostScreenDataTask().execute();
    }

    /*
        *   SPEED BOOSTER SCREEN
        * */
    public void speedBoosterData(SpeedBoosterAWSDataModel speedBoosterData){
        this.speedBoosterData = speedBoosterData;
        new PostScreenDataTask().execute();
    }

    /*
        *   SAVE BATTERY SCREEN
        * */
    public void saveBatteryData(SavebatteryAWSDataModel saveBatteryData){
        this.saveBatteryData = saveBatteryData;
        new PostScreenDataTask().execute();
    }

    /*
      Over ride AsyncTask method to do the task in background. Here with the collected data from user,
      Send the data to the server.
    * */
    private class PostScreenDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // Independent checks, compared without regard to case; a screenType matching none of
            // the constants posts nothing.
            if(screenType.equalsIgnoreCase(Constants.AWS_HOMEDETAILS)){
                new JsonHomeScreenDataBuild(context, homeData).homeScreenDetailsToJSon();
            }

            if(screenType.equalsIgnoreCase(Constants.AWS_APPMANAGERDETAILS)){
                new JsonAppManagerScreenDataBuild(context, appManagerData).appManagerScreenDetailsToJSon();
            }
            if(screenType.equalsIgnoreCase(Constants.AWS_SPEEDBOOSTERDETAILS)){
                new JsonSpeedBoosterScreenDataBuild(context, speedBoosterData).speedBoosterScreenDetailsToJSon();
            }
            if(screenType.equalsIgnoreCase(Constants.AWS_SAVEBATTERYDETAILS)){
                new JsonSaveBatteryScreenDataBuild(context, saveBatteryData).saveBatteryScreenDetailsToJSon();
            }
            if(screenType.equalsIgnoreCase(Constants.AWS_APPLOCKDETAILS)){
                new JsonAppLockScreenDataBuild(context, appLockData).appLockScreenDetailsToJSon();
            }
            if(screenType.equalsIgnoreCase(Constants.AWS_DATASECURITYDETAILS)){
                new JsonDataSecurityScreenDataBuild(context, dataSecurityData).dataSecurityScreenDetailsToJSon();
            }

            // Feedback requests need only the context, so no model has to be set for these two
            // types.
            if(screenType.equalsIgnoreCase(Constants.FOR_FEEDBACK_QUESTIONS)){
                new JsonFeedbackDataBuild(context).feedbackData(Constants.FOR_FEEDBACK_QUESTIONS);
            }

            if(screenType.equalsIgnoreCase(Constants.FOR_UNINSTALL_FEEDBACK_QUESTIONS)){
                new JsonFeedbackDataBuild(context).feedbackData(Constants.FOR_UNINSTALL_FEEDBACK_QUESTIONS);
            }

            return null;
        }
    }
}
