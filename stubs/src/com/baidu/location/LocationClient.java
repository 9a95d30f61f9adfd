/*
 * Stand-in for com.baidu.location.LocationClient (Baidu location SDK). While started it reports
 * the framework's last known location (LocationManager; GPS when the option opens it, the network
 * in the modes that use it, the newest fix wins) to its listeners on the main thread, at once and
 * then every scan span (a span under 1000 ms reports once). No fix, or no permission: no report.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            Location newest = null;
            List<String> providers = new ArrayList<>();
            if (option.openGps && option.locationMode != LocationClientOption.LocationMode.Battery_Saving) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
            for (String provider : providers) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider: this one has nothing to report
                }
            }
            if (newest != null) {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(new BDLocation(newest));
                }
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
