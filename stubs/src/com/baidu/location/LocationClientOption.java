/*
 * Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK): the request options.
 * The LocationClient stand-in acts on the providers (GPS when opened, and the network in the
 * high-accuracy and battery-saving modes) and on the scan span; the rest describe what the
 * service would add to a fix (address, description, nearby places, direction, coordinate system).
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    String coorType = "gcj02";
    boolean enableSimulateGps;
    boolean isNeedAddress;
    boolean isNeedLocationDescribe;
    boolean isNeedLocationPoiList;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean needDeviceDirect;
    boolean openGps;
    int scanSpan;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setEnableSimulateGps(boolean enable) {
        this.enableSimulateGps = enable;
    }

    public void setIsNeedAddress(boolean need) {
        this.isNeedAddress = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        this.isNeedLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        this.isNeedLocationPoiList = need;
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setNeedDeviceDirect(boolean need) {
        this.needDeviceDirect = need;
    }

    public void setOpenGps(boolean open) {
        this.openGps = open;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
