/*
 * Stand-in for com.baidu.mapapi.map.BaiduMap (Baidu map SDK). Keeps the map's state as the app
 * sets it: its status (centre and zoom), markers, location layer, type and settings. Nothing draws it.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's map, addOverlay here returns no Overlay, and animateMapStatus takes a MapStatus
 * and stores it at once rather than animating a MapStatusUpdate.
 */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private MapStatus status = new MapStatus.Builder().build();
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildingsEnabled;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void animateMapStatus(MapStatus status) {
        this.status = status;
    }

    public void addOverlay(MarkerOptions options) {
        markers.add(options.copy());
    }

    public void clear() {
        markers.clear();
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }
}
