/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdateFactory (Baidu map SDK): the status the map
 * moves to.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

    public static MapStatus newMapStatus(MapStatus status) {
        return status;
    }

    public static MapStatus newLatLngZoom(LatLng target, float zoom) {
        return new MapStatus(target, zoom);
    }
}
