/*
 * Holds thirteen string fields, each set through its own setter. Every setter stores its argument
 * as given, with no parsing, trimming or null check. No field has a default, so any field left
 * unset stays null.
 */
package com.evmero.redgreen.awsmodels;

/**
 * The device's hardware details as awsanalyticsdatalogic.DeviceDetails collects them, all as text.
 */
public class DeviceDetailsModel {

    private String deviceName;
    private String deviceManufacturer;
    /**
     * Storage and RAM are kept as text, so their units and formatting are whatever the caller
     * wrote; nothing here converts or compares them.
     */
    private String deviceInternalStorage;
    private String deviceRam;
    private String basebandVersion;
    private String serialNumber;
    /**
     * Hardware addresses and identifiers are plain strings too, with no format check on length or
     * separators.
     */
    private String macAddress;
    private String bluetoothAddress;
    private String deviceId;
    private String cpuMake;
    private String cpuModel;
    /**
     * deviceType and deviceLanguage are free text rather than enumerations; any string, null
     * included, is accepted.
     */
    private String deviceType;
    private String deviceLanguage;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceInternalStorage(String deviceInternalStorage) {
        this.deviceInternalStorage = deviceInternalStorage;
    }

    public void setDeviceRam(String deviceRam) {
        this.deviceRam = deviceRam;
    }

    public void setBasebandVersion(String basebandVersion) {
        this.basebandVersion = basebandVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCpuMake(String cpuMake) {
        this.cpuMake = cpuMake;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }
}
