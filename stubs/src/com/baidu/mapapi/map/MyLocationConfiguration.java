/*
 * Stand-in for com.baidu.mapapi.map.MyLocationConfiguration (Baidu map SDK): how the location
 * layer draws the fix: its icon, whether it shows the direction, and the accuracy circle colours.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    final LocationMode mode;
    final boolean enableDirection;
    final BitmapDescriptor icon;
    final int accuracyCircleFillColor;
    final int accuracyCircleStrokeColor;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor icon,
                                   int accuracyCircleFillColor, int accuracyCircleStrokeColor) {
        this.mode = mode;
        this.enableDirection = enableDirection;
        this.icon = icon;
        this.accuracyCircleFillColor = accuracyCircleFillColor;
        this.accuracyCircleStrokeColor = accuracyCircleStrokeColor;
    }
}
