/*
 * Declares the HTTP calls that Retrofit turns into Call objects; each relative path resolves
 * against the base URL of whichever Retrofit instance creates the implementation. The IMEI and
 * authToken values go out as request headers, and path parameters are substituted into the URL
 * segments.
 */
package com.evmero.redgreen.retrofit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evmero.redgreen.model.OtpBean;
import com.evmero.redgreen.model.ResponseModel;
import com.evmero.redgreen.model.Unsecure_Response;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiInterface {
    /**
     * This annotation applies to getFraudAppsData below, whose JSON array response is converted to
     * a list of ResponseModel.
     */
    @GET("fraudApps/getAllFraudApps")

    Call<ArrayList<ResponseModel>> getFraudAppsData(@Header("IMEI") String imei, @Header("authToken") String authToken);

    //Posting Installed Apps
    @POST("getAllApps")
    Call<Unsecure_Response> storeinstalledapps(@Body JsonArray req);

    @GET("loginUser/{email}/{pin}")
    Call<JsonObject> getotp(@Path("email") String email ,
                            @Path("pin") String pin);

    /**
     * The email, pin and otp fill the three path segments in order, while the device id and token
     * travel as headers instead.
     */
    @GET("verifyOTP/{email}/{pin}/{otp}")
    Call<OtpBean> otpverify(@Path("email") String email ,
                            @Path("pin") String pin ,
                            @Path("otp") String otp ,
                            @Header("IMEI") String imei, @Header("authToken") String authToken);




}
