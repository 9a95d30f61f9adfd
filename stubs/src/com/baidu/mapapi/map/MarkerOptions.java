/*
 * Stand-in for com.baidu.mapapi.map.MarkerOptions (Baidu map SDK): a marker's icon, point and
 * drawing order. BaiduMap.addOverlay takes a copy, so the options can be reused for the next one.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {

    public enum MarkerAnimateType {
        none, drop
    }

    BitmapDescriptor icon;
    LatLng position;
    boolean draggable;
    boolean perspective;
    MarkerAnimateType animateType = MarkerAnimateType.none;
    int zIndex;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        this.perspective = perspective;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        this.animateType = animateType;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    MarkerOptions copy() {
        return new MarkerOptions().icon(icon).position(position).draggable(draggable)
                .perspective(perspective).animateType(animateType).zIndex(zIndex);
    }
}
