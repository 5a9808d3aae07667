/*
 * Both coordinates are primitive doubles defaulting to 0.0, so a location never set reads as 0, 0
 * rather than as absent.
 */
package com.pingan.anydoor.module.location.model;

/**
 * The last location the host app gave the panel.
 */
public class LocationInfo {

    public double longitude;

    public double latitude;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
