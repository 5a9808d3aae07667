package com.baidu.location;

/** Stand-in for the Baidu location SDK's request options (outside SDK). */
public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode mode = LocationMode.Hight_Accuracy;
    /**
     * Stored only; coordinates are not converted, unlike Baidu's SDK.
     */
    String coorType = "gcj02";
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
