/*
 * Holds seven string fields, each set through a plain setter. Values are stored as given, null
 * included, and any field left unset stays null.
 */
package com.evmero.redgreen.awsmodels;

/**
 * The device's system details as awsanalyticsdatalogic.DeviceOSDetails collects them, all as text.
 */
public class DeviceOSDetailsModel {

    private String osVersion;
    private String kernelVersion;
    /**
     * The update date is kept as text, so its format is whatever the caller passes; nothing here
     * parses it.
     */
    private String osUpdatedDate;
    private String deviceSoftwareVersion;
    private String sdk;
    private String deviceHardware;
    /**
     * deviceName also exists in DeviceDetailsModel; the two are separate fields with no link
     * between them.
     */
    private String deviceName;

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public void setOsUpdatedDate(String osUpdatedDate) {
        this.osUpdatedDate = osUpdatedDate;
    }

    public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
        this.deviceSoftwareVersion = deviceSoftwareVersion;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setDeviceHardware(String deviceHardware) {
        this.deviceHardware = deviceHardware;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
