package com.evmero.redgreen.awsmodels;

/**
 * An entry of the app list AWSInitialSet hands to AWSStatusCheck.PostAWS; that list is never filled
 * or read, so the entry carries nothing.
 */
public class AppsInfo {
}
