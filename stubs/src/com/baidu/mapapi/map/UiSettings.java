/*
 * Stand-in for com.baidu.mapapi.map.UiSettings (Baidu map SDK): which gestures MapView answers
 * (drag pans, the zoom buttons zoom; the plain map has no rotation to turn).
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
