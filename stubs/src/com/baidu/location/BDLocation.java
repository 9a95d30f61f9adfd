/*
 * Stand-in for com.baidu.location.BDLocation (Baidu location SDK): one fix, with its accuracy
 * radius in metres.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
