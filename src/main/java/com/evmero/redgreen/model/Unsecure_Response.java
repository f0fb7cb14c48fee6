/*
 * Pairs a package name with a list of Response_New records; the list starts empty.
 */
package com.evmero.redgreen.model;

import java.util.ArrayList;

public class Unsecure_Response {
    public String packageName;

    public ArrayList<Response_New> response = new ArrayList<>();

}
