/*
 * Shows one shared location read from the intent extras local.latitude, local.longitude and
 * local.address. The map is centered on it at zoom 18.5 with an icon and a dropping pin, the map's
 * own zoom control, image and text children are hidden, and rotation is turned off. The address is
 * shown with its first part styled, and the navigation button passes a geo URI to any app that can
 * view it.
 */
package com.dorrevex.library.chat.actions;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dorrevex.library.chat.R;
import com.dorrevex.library.chat.utils.ChatMessageUtils;

public class ChatLocationShowActivity extends AppCompatActivity {

    private MapView mapView;
    private BaiduMap baiduMap;

    private View.OnClickListener navigateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Missing extras default to 0.0. For latitude 31.2, longitude 121.5 and address Park
            // the URI is geo:31.2,121.5?q=31.2,121.5(Park), which asks the viewer for a labeled
            // point there.
            double latitude = getIntent().getDoubleExtra("local.latitude", 0.0d);
            double longitude = getIntent().getDoubleExtra("local.longitude", 0.0d);
            String locationUriStr = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "("
                    + getIntent().getStringExtra("local.address") + ")";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locationUriStr));
            startActivity(intent);
        }
    };

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.chat_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mapView = (MapView) findViewById(R.id.localtion_show_mapview);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setBuildingsEnabled(true);

        // 隐藏地图自带的缩放控件、图片和文字
        int childCount = mapView.getChildCount();
        View view = null;
        // Every direct child of any of these three types is hidden, not only the first match.
        for (int i = 0; i < childCount; ++i) {
            view = mapView.getChildAt(i);
            if (view instanceof ZoomControls || view instanceof ImageView || view instanceof TextView) {
                view.setVisibility(View.GONE);
            }
        }
        UiSettings settings = baiduMap.getUiSettings();
        settings.setRotateGesturesEnabled(false);
        settings.setZoomGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        TextView addrTextView = (TextView) findViewById(R.id.localtion_show_address);
        String addr = getIntent().getStringExtra("local.address");
        // A plus sign in the address is treated as a line break, so each one becomes a newline.
        if (addr.contains("+")) {
            addr = addr.replace("+", "\n");
        }
        // The styled span covers everything before the last newline, or the whole text if there is
        // none; for Main St followed by a newline and City, the first 7 characters get black, size
        // 21 and bold.
        int lineOneSize = 0;
        if (addr.contains("\n")) {
            lineOneSize = addr.substring(0, addr.lastIndexOf("\n")).length();
        } else {
            lineOneSize = addr.length();
        }
        addrTextView.setText(ChatMessageUtils.arrangeContentStyle(addr, 0, lineOneSize, Color.BLACK, 21, Typeface.BOLD));

        ((ImageButton) findViewById(R.id.localtion_show_navigation)).setOnClickListener(navigateListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_location_show_layout);
        initViews();
        // This screen shows a fixed point, so the device's own location layer is turned off.
        baiduMap.setMyLocationEnabled(false);
        double latitude = getIntent().getDoubleExtra("local.latitude", 0.0d);
        double longitude = getIntent().getDoubleExtra("local.longitude", 0.0d);
        LatLng location = new LatLng(latitude, longitude);

        MarkerOptions normalMarker = new MarkerOptions();
        BitmapDescriptor mIconNormal = BitmapDescriptorFactory.fromResource(R.drawable.poi_location_icon);
        normalMarker.icon(mIconNormal);

        MarkerOptions pinMarker = new MarkerOptions();
        BitmapDescriptor mIconPin = BitmapDescriptorFactory.fromResource(R.drawable.pin);
        pinMarker.icon(mIconPin);
        pinMarker.animateType(MarkerOptions.MarkerAnimateType.drop);

        // The markers are built locally because they are used only once; both get the same
        // position, and the camera animates there.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(location, 18.5f));
        baiduMap.addOverlay(normalMarker.position(location));
        baiduMap.addOverlay(pinMarker.position(location));
    }

    @Override
    protected void onDestroy() {
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }
}
