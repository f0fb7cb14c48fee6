/*
 * Hands out Retrofit instances for three base URLs, each built on first request and then cached in
 * a static field, so later callers reuse the same object. Every instance uses a Gson converter, so
 * request bodies and responses are mapped to and from JSON. Base URLs pass through
 * Constants.server when the class loads.
 */
package com.evmero.redgreen.retrofit;

import com.evmero.redgreen.constants.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Null until the matching getter first runs; nothing resets them, so a base URL is fixed for
     * the process lifetime.
     */
    private static Retrofit client = null;
    private static Retrofit newClient = null;
    private static Retrofit otpClient = null;

    private static String BASE_URL = Constants.server("http://203.0.113.10:8080/redgreen-api-v2/api/");
    private static String BASE_URL_NEW = Constants.server("http://203.0.113.20:8080/appmanager/");
    private static String BASE_URL_OTP = Constants.server("http://203.0.113.20:8080/2020wallet-api_qa/api/user/");


    public static Retrofit getClient() {
        if (client == null) {
            client = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return client;
    }

    public static Retrofit getnewClient() {
        if (newClient == null) {
            newClient = new Retrofit.Builder().baseUrl(BASE_URL_NEW).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return newClient;
    }


    public static Retrofit getotpClient() {
        if (otpClient == null) {
            otpClient = new Retrofit.Builder().baseUrl(BASE_URL_OTP).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return otpClient;
    }

    /**
     * Shares the otpClient field with getotpClient, so whichever runs first builds the instance
     * and both then return that same object.
     */
    public static Retrofit verifyotpClient() {
        if (otpClient == null) {
            otpClient = new Retrofit.Builder().baseUrl(BASE_URL_OTP).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return otpClient;
    }



}
