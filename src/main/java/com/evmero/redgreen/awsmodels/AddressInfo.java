/*
 * Serializable holder for one location: city, state and zip code as strings plus latitude and
 * longitude, with plain getters and setters and no checks on any value.
 */
package com.evmero.redgreen.awsmodels;

import java.io.Serializable;

public class AddressInfo implements Serializable {
    private String city;

    /**
     * Boxed Double, so a coordinate that was never set reads back as null rather than 0.0, and
     * callers that unbox it must check for null first.
     */
    private Double lat;

    private Double lon;

    private String state;

    private String zipCode;

    public String getCity() {
        return city;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
