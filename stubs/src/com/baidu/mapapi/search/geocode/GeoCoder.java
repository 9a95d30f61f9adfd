/*
 * Stand-in for com.baidu.mapapi.search.geocode.GeoCoder (Baidu search SDK). Reverse geocoding
 * hands on to the framework's android.location.Geocoder on a worker thread; each address it finds
 * becomes a place (name: the feature name or first address line; address: the address lines; id:
 * made from the name and point). The result reaches the listener on the main thread, with a null
 * list when the lookup fails, and never after destroy.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        if (destroyed || point == null) {
            return false;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PoiInfo> pois = lookUp(point);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(pois));
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    private static List<PoiInfo> lookUp(LatLng point) {
        try {
            Geocoder geocoder = new Geocoder(SDKInitializer.getContext(), Locale.getDefault());
            List<PoiInfo> pois = new ArrayList<>();
            for (Address address : geocoder.getFromLocation(point.latitude, point.longitude, 10)) {
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.append(address.getAddressLine(i));
                }
                PoiInfo poi = new PoiInfo();
                poi.name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
                poi.address = lines.toString();
                poi.location = address.hasLatitude() && address.hasLongitude()
                        ? new LatLng(address.getLatitude(), address.getLongitude()) : point;
                poi.uid = Integer.toHexString((poi.name + poi.location.latitude + "," + poi.location.longitude).hashCode());
                pois.add(poi);
            }
            return pois;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
