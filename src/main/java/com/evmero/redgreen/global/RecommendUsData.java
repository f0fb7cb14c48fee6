/*
 * Plain holder for one recommended app's title, description, package name and logo, with a getter
 * and a setter for each field.
 */
package com.evmero.redgreen.global;

public class RecommendUsData {

    private String appTitle;
    private String appDesc;
    private String packageName;
    /**
     * The logo is kept as an encoded string; nothing in this class decodes it.
     */
    private String encodedLogo;

    public String getAppDesc() {
        return appDesc;
    }

    public String getApptitle() {
        return appTitle;
    }

    public String getEncodedLogo() {
        return encodedLogo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public void setApptitle(String apptitle) {
        this.appTitle = apptitle;
    }

    public void setEncodedLogo(String encodedLogo) {
        this.encodedLogo = encodedLogo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
