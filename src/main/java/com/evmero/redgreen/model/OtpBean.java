/*
 * Public mutable fields with no checks; both stay null until something sets them.
 */
package com.evmero.redgreen.model;

/**
 * The answer of verifyOTP: status "success" when the code matches the one mailed for that e-mail
 * and PIN, otherwise "failure"; message is the server's text for the user.
 */
public class OtpBean {

    public String status;
    public String message;
}
