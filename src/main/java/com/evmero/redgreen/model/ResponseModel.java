/*
 * Two public strings, packageName and fraudAppsId, with no accessors; callers read and write the
 * fields directly.
 */
package com.evmero.redgreen.model;

public class ResponseModel {

        public String packageName;
        public String fraudAppsId;

}
