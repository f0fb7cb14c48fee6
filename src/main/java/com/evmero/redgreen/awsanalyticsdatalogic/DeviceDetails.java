/*
 * Builds a DeviceDetailsModel describing the hardware for analytics. getDeviceDetails creates a
 * fresh model and runs each fill step in order, each writing one or more fields. Those fields
 * cover name, storage, RAM, radio version, serial, Wi-Fi and Bluetooth addresses, device id, CPU
 * lines, form factor and language. The fill methods write into the shared model field, so the
 * public ones work only after getDeviceDetails has created it.
 */
package com.evmero.redgreen.awsanalyticsdatalogic;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import androidx.core.text.BidiFormatter;

import com.evmero.redgreen.R;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awsmodels.DeviceDetailsModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceDetails {
    static BidiFormatter bidiFormatter = BidiFormatter.getInstance();
    Context context;
    DeviceDetailsModel model;
    String internalStorage;
    /**
     * Read from a boolean resource, so its value follows the resource qualifiers chosen for the
     * running configuration.
     */
    final boolean isTablet;

    public DeviceDetails(Context context) {
        this.context = context;
        this.isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Upper-cases only the first character and returns "" for null or empty input; "maker" becomes
     * "Maker".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        return Character.toUpperCase(first) + s.substring(1);
    }

    public void fillDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String modelName = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it: maker "maker" with
        // model "maker M1" gives "Maker M1", with model "M1" it gives "Maker M1".
        if (modelName.startsWith(manufacturer)) {
            this.model.setDeviceName(capitalize(modelName));
            return;
        }
        this.model.setDeviceName(capitalize(manufacturer) + " " + modelName);
    }

    private void fillInternalStorage(Context ctx) {
        // Measures the partition holding the data directory, as block size times block count.
        StatFs stats = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long total;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            total = stats.getBlockSizeLong() * stats.getBlockCountLong();
        } else {
            // Both values are widened before multiplying, since for example 4096 × 1,000,000
            // exceeds the int range.
            total = ((long) stats.getBlockSize()) * ((long) stats.getBlockCount());
        }
        // The formatted size is wrapped with directional marks so it displays in the right order
        // in right-to-left text.
        this.internalStorage = bidiFormatter.unicodeWrap(Formatter.formatShortFileSize(ctx, total));
        this.model.setDeviceInternalStorage(this.internalStorage);
    }

    public void fillTotalRAM(Context ctx) {
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager actManager = (ActivityManager) ctx.getSystemService("activity");
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        this.model.setDeviceRam(Formatter.formatFileSize(ctx, memInfo.totalMem));
    }

    private void fillMacAddress() {
        this.model.setMacAddress(getMacAddr());
    }

    // Tries several system properties in turn, falling back to Build.SERIAL
    private void fillSerialNumber() {
        try {
            // SystemProperties is reached by reflection; its get is static, so the receiver passed
            // to invoke is ignored.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String serial = (String) get.invoke(systemProperties, "gsm.sn1");
            // An empty string means the property is unset, which moves on to the next key.
            if (serial.equals("")) {
                serial = (String) get.invoke(systemProperties, "ril.serialnumber");
            }
            if (serial.equals("")) {
                serial = (String) get.invoke(systemProperties, "ro.serialno");
            }
            if (serial.equals("")) {
                serial = (String) get.invoke(systemProperties, "sys.serialnumber");
            }
            if (serial.equals("")) {
                serial = Build.SERIAL;
            }
            this.model.setSerialNumber(serial);
            serial.equals("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readCpuInfo(String infoType) {
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                while (true) {
                    String aLine = br.readLine();
                    if (aLine != null) {
                        // The type check ignores case, but the line match is case-sensitive; every
                        // matching line overwrites the field, so the last match is kept, key and
                        // all.
                        if (!infoType.equalsIgnoreCase("Hardware")) {
                            if (aLine.contains(infoType)) {
                                this.model.setCpuMake(aLine);
                            }
                        } else if (aLine.contains(infoType)) {
                            this.model.setCpuModel(aLine);
                        }
                    } else {
                        // The reader is closed only when the end of the file is reached.
                        br.close();
                        return;
                    }
                }
            } catch (IOException ex) {
                AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(ex));
                ex.printStackTrace();
            }
        }
    }

    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named "wlan0" is read; no such interface, a null address or
                // any exception returns "".
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte is printed as unsigned hex without zero padding, so bytes 0x0A
                        // and 0xFF give "a:ff" after the trailing colon is removed.
                        mac.append(Integer.toHexString(b & 255) + ":");
                    }
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }
            }
        } catch (Exception ex) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(ex));
        }
        return "";
    }

    public void fillBluetoothAddress() {
        String bluetoothMacAddress = Settings.Secure.getString(this.context.getContentResolver(), "bluetooth_address");
        // A missing setting is stored as an empty string rather than null.
        if (bluetoothMacAddress == null) {
            this.model.setBluetoothAddress("");
            return;
        }
        this.model.setBluetoothAddress(bluetoothMacAddress);
    }

    public DeviceDetailsModel getDeviceDetails() {
        // A new model on each call, so values from an earlier call never carry over.
        this.model = new DeviceDetailsModel();
        fillDeviceName();
        this.model.setDeviceManufacturer(Build.MANUFACTURER);
        fillInternalStorage(this.context);
        fillTotalRAM(this.context);
        this.model.setBasebandVersion(Build.getRadioVersion());
        fillSerialNumber();
        fillMacAddress();
        fillBluetoothAddress();
        this.model.setDeviceId(Settings.Secure.getString(this.context.getContentResolver(), "android_id"));
        // Runs twice over the file: first for the make line, then for the hardware line that sets
        // the CPU model.
        readCpuInfo("Processor");
        readCpuInfo("Hardware");
        if (this.isTablet) {
            this.model.setDeviceType("Tablet");
        } else {
            this.model.setDeviceType("Phone");
        }
        this.model.setDeviceLanguage(Locale.getDefault().getDisplayLanguage());
        return this.model;
    }
}
