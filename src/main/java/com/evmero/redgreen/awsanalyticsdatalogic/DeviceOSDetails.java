/*
 * Builds a DeviceOSDetailsModel with OS release, kernel version, a build string parsed from
 * /proc/version, SDK level, hardware and a display name. The baseband software version is included
 * only when the phone-state permission is granted. Reading and parsing /proc/version return null
 * on any failure, so that field may be empty.
 */
package com.evmero.redgreen.awsanalyticsdatalogic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.evmero.redgreen.applog.RedGreenLog;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.awsmodels.DeviceOSDetailsModel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceOSDetails {
    Context context;
    /**
     * Static, so each new instance replaces the manager used by every instance.
     */
    static TelephonyManager telephonyManager;

    public DeviceOSDetails(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.context = context;
    }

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

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Same naming rule as capitalize: a model that already starts with the maker is used
        // alone, with its first letter raised.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    public DeviceOSDetailsModel getDeviceOSDetails() {
        DeviceOSDetailsModel model = new DeviceOSDetailsModel();
        model.setOsVersion(android.os.Build.VERSION.RELEASE);
        model.setKernelVersion(System.getProperty("os.version"));
        model.setOsUpdatedDate(readOsVersionString());
        // Without the permission the software version is left unset.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            model.setDeviceSoftwareVersion(telephonyManager.getDeviceSoftwareVersion());
        model.setSdk(String.valueOf(Build.VERSION.SDK_INT));
        model.setDeviceHardware(Build.HARDWARE);
        model.setDeviceName(getDeviceName());
        return model;
    }

    private static String readFirstLine(String filePath) throws IOException {
        // The reader is closed in finally whether or not readLine succeeds; an empty file returns
        // null.
        BufferedReader reader = new BufferedReader(new FileReader(filePath), 256);
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    @SuppressLint("LongLogTag")
    private String readOsVersionString() {
        String version = null;
        try {
            String procVersion = readFirstLine("/proc/version");
            // The fourth capture is everything after the third captured token, up to the end of
            // the line.
            Pattern regex = Pattern.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+([^\\s]+)\\s+(.+)");
            Matcher m = regex.matcher(procVersion);
            // A null first line makes the matcher throw, which the generic catch below turns into
            // a null result.
            if (!m.matches()) {
                RedGreenLog.e("RedGreen AWS", "Regex did not match on /proc/version: " + procVersion);
            } else if (m.groupCount() >= 4) {
                version = m.group(4);
            } else {
                RedGreenLog.e("RedGreen AWS", "Regex match on /proc/version only returned " + m.groupCount() + " groups");
            }
        } catch (IOException e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            e.printStackTrace();
            return version;
        } catch (Exception e) {
            AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
            e.printStackTrace();
            return version;
        }
        return version;
    }
}
