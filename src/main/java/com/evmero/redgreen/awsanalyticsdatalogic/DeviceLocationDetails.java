/*
 * Reads a coordinate from the network provider when it is enabled, otherwise from GPS. The
 * coordinate is kept in fields that getAddress later turns into city, state and postal code
 * through the Geocoder. getLocation has to succeed first; otherwise getAddress geocodes 0.0, 0.0.
 * Both methods catch every exception and report failure by returning false or an unfilled model.
 */
package com.evmero.redgreen.awsanalyticsdatalogic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.evmero.redgreen.awsmodels.AddressInfo;

import java.util.List;
import java.util.Locale;

/**
 * Takes the last known location; the listener callbacks are empty, and the update request is
 * removed once the last known location is read.
 */
public class DeviceLocationDetails implements LocationListener {
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Stays 0.0 until getLocation returns true; a failed call keeps the previous values.
     */
    double latitude;
    Context context;
    Location lastLocation;
    protected LocationManager locationManager;
    double longitude;

    public DeviceLocationDetails(Context context) {
        this.context = context;
    }

    /**
     * Uses the coordinates from the last successful getLocation, 0.0 otherwise. An empty geocoder
     * result or any other exception leaves the returned model's fields unset.
     */
    public AddressInfo getAddress() {
        AddressInfo model = new AddressInfo();
        Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
        try {
            // getFromLocation blocks while it looks the address up and asks for at most one
            // result.
            List<Address> addresses = geocoder.getFromLocation(this.latitude, this.longitude, 1);
            // City, state and postal code can each be null when the found address lacks them.
            model.setCity(addresses.get(0).getLocality());
            model.setState(addresses.get(0).getAdminArea());
            model.setZipCode(addresses.get(0).getPostalCode());
            model.setLat(this.latitude);
            model.setLon(this.longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    @SuppressLint({"MissingPermission"})
    public boolean getLocation() {
        try {
            this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            this.gpsEnabled = this.locationManager.isProviderEnabled("gps");
            this.networkEnabled = this.locationManager.isProviderEnabled("network");
            // Network is preferred when both providers are on; GPS is used only when network is
            // off.
            if (this.networkEnabled) {
                // Asks for updates at most every 60000 ms or 10 m, delivered on the main looper;
                // the request is removed a few lines later.
                this.locationManager.requestLocationUpdates("network", 60000, 10.0f, this, Looper.getMainLooper());
                if (this.locationManager == null) {
                    return false;
                }
                // The cached fix may be old or null; no new fix is waited for.
                this.lastLocation = this.locationManager.getLastKnownLocation("network");
                this.locationManager.removeUpdates(this);
                if (this.lastLocation == null) {
                    return false;
                }
                this.latitude = this.lastLocation.getLatitude();
                this.longitude = this.lastLocation.getLongitude();
                return true;
            } else if (!this.gpsEnabled) {
                return false;
            } else {
                this.locationManager.requestLocationUpdates("gps", 60000, 10.0f, this, Looper.getMainLooper());
                if (this.locationManager == null) {
                    return false;
                }
                this.lastLocation = this.locationManager.getLastKnownLocation("gps");
                this.locationManager.removeUpdates(this);
                if (this.lastLocation == null) {
                    return false;
                }
                this.latitude = this.lastLocation.getLatitude();
                this.longitude = this.lastLocation.getLongitude();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onLocationChanged(Location location) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }
}
