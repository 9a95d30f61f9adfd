/*
 * Stand-in for com.baidu.mapapi.map.BaiduMap (Baidu map SDK). Keeps the map's state: its status
 * (centre and zoom), markers, location layer, type and settings, and has its MapView redraw it
 * with a Web Mercator projection (plain fill, the location fix with its accuracy circle, the
 * markers by z-index).
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private MapStatus status = new MapStatus.Builder().build();
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildingsEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public void animateMapStatus(MapStatus status) {
        this.status = status;
        view.invalidate();
    }

    public void addOverlay(MarkerOptions options) {
        markers.add(options.copy());
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
        view.invalidate();
    }

    MapStatus getStatus() {
        return status;
    }

    private static PointF world(LatLng point, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, point.latitude))));
        double x = (point.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new PointF((float) x, (float) y);
    }

    /** The screen point of a position, for a view of the given size centred on the status. */
    PointF toScreen(LatLng point, int width, int height) {
        PointF p = world(point, status.zoom);
        PointF c = world(status.target, status.zoom);
        return new PointF(width / 2f + p.x - c.x, height / 2f + p.y - c.y);
    }

    /** Moves the centre by a drag of dx, dy pixels. */
    void panBy(float dx, float dy) {
        double size = 256 * Math.pow(2, status.zoom);
        PointF c = world(status.target, status.zoom);
        double x = c.x - dx;
        double y = c.y - dy;
        double longitude = x / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        animateMapStatus(new MapStatus(new LatLng(latitude, longitude), status.zoom));
    }

    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(mapType == MAP_TYPE_NORMAL ? Color.rgb(0xF2, 0xEF, 0xE9) : Color.rgb(0x3B, 0x4A, 0x3A));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (buildingsEnabled) {
            // buildings: light grey stripes aligned on the centre
            paint.setColor(Color.rgb(0xE0, 0xDC, 0xD4));
            float step = Math.max(8f, (float) Math.pow(2, status.zoom - 12) * 4);
            for (float x = width / 2f % step; x < width; x += step * 2) {
                canvas.drawLine(x, 0, x, height, paint);
            }
        }
        if (myLocationEnabled && myLocationData != null) {
            PointF p = toScreen(new LatLng(myLocationData.latitude, myLocationData.longitude), width, height);
            double metresPerPixel = 156543.03 * Math.cos(Math.toRadians(myLocationData.latitude)) / Math.pow(2, status.zoom);
            float radius = (float) (myLocationData.accuracy / metresPerPixel);
            if (myLocationConfiguration != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(myLocationConfiguration.accuracyCircleFillColor);
                canvas.drawCircle(p.x, p.y, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(myLocationConfiguration.accuracyCircleStrokeColor);
                canvas.drawCircle(p.x, p.y, radius, paint);
            }
            if (myLocationConfiguration != null && myLocationConfiguration.icon != null) {
                canvas.save();
                if (myLocationConfiguration.enableDirection) {
                    canvas.rotate(myLocationData.direction, p.x, p.y);
                }
                canvas.drawBitmap(myLocationConfiguration.icon.bitmap, p.x - myLocationConfiguration.icon.bitmap.getWidth() / 2f,
                        p.y - myLocationConfiguration.icon.bitmap.getHeight() / 2f, null);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLUE);
                canvas.drawCircle(p.x, p.y, 8, paint);
            }
        }
        List<MarkerOptions> ordered = new ArrayList<>(markers);
        Collections.sort(ordered, new Comparator<MarkerOptions>() {
            @Override
            public int compare(MarkerOptions a, MarkerOptions b) {
                return a.zIndex - b.zIndex;
            }
        });
        for (MarkerOptions marker : ordered) {
            if (marker.position == null || marker.icon == null) {
                continue;
            }
            PointF p = toScreen(marker.position, width, height);
            // the icon stands with its bottom centre on the point
            canvas.drawBitmap(marker.icon.bitmap, p.x - marker.icon.bitmap.getWidth() / 2f,
                    p.y - marker.icon.bitmap.getHeight(), null);
        }
    }
}
