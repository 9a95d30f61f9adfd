/*
 * Stand-in for com.baidu.mapapi.map.MapView (Baidu map SDK): a plain view that draws its BaiduMap
 * (see there) while resumed, pans on a drag when the map's settings allow it, and carries the
 * SDK's zoom buttons (ZoomControls) and scale label (a TextView) as children that the app can
 * show or hide.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.Locale;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final ZoomControls zoomControls;
    private final TextView scaleView;
    private boolean resumed = true;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(1);
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(-1);
            }
        });
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        scaleView = new TextView(context);
        addView(scaleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleView.setVisibility(show ? VISIBLE : GONE);
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    private void zoomBy(int levels) {
        if (map.getUiSettings().zoomGesturesEnabled) {
            MapStatus status = map.getStatus();
            map.animateMapStatus(new MapStatus(status.target, Math.max(3f, Math.min(21f, status.zoom + levels))));
        }
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        map.clear();
        removeAllViews();
    }

    @Override
    public void invalidate() {
        if (scaleView != null) {
            MapStatus status = map.getStatus();
            // scale: the metres that 100 pixels cover
            double metres = 100 * 156543.03 * Math.cos(Math.toRadians(status.target.latitude)) / Math.pow(2, status.zoom);
            scaleView.setText(metres >= 1000 ? String.format(Locale.US, "%.1f km", metres / 1000)
                    : String.format(Locale.US, "%d m", Math.round(metres)));
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (resumed) {
            map.draw(canvas, getWidth(), getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!map.getUiSettings().scrollGesturesEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                map.panBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return true;
        }
    }
}
