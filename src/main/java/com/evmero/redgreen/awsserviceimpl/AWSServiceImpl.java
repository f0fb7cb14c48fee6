/*
 * Holds only two string constants. APPLOCK_PIN_URL is fixed once, when the class loads, so it
 * keeps whatever Constants.BaseURL held at that moment.
 */
package com.evmero.redgreen.awsserviceimpl;

import com.evmero.redgreen.constants.Constants;

/**
 * Names for the app-lock PIN reset: the preference key under which the six-digit reset code the
 * server mails (and returns) is kept, and the forgot-PIN endpoint, which takes {"imei", "mail",
 * "pin"}. It is built from Constants.BaseURL when this class loads.
 */
public class AWSServiceImpl {

    public static final String SIXDIGITPIN = "sixDigitPin";

    public static final String APPLOCK_PIN_URL = Constants.BaseURL + "common/forgotpin";
}
