/*
 * Stand-in for com.baidu.mapapi.map.UiSettings (Baidu map SDK): which gestures the map allows, as
 * the app sets them (the plain MapView answers no gestures).
 */
package com.baidu.mapapi.map;

public class UiSettings {

    boolean rotateGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;
    boolean scrollGesturesEnabled = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
