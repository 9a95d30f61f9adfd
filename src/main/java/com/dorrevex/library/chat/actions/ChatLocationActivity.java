/*
 * Lets the user pick a location to send in chat. On create it starts a location client, and the
 * first fix centers the map and sends a reverse geocode whose nearby points of interest fill a
 * list, with the first one selected. Tapping a row moves the map and markers to that point and
 * moves the selection to it. The send menu item returns the adapter's selected point with
 * RESULT_OK and finishes, and the map view's pause, resume and destroy follow the activity's
 * lifecycle.
 */
package com.dorrevex.library.chat.actions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cc.solart.turbo.TurboRecyclerView;
import cc.solart.turbo.OnItemClickListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dorrevex.library.chat.R;
import com.dorrevex.library.chat.adapter.LocationAdapter;
import com.dorrevex.library.chat.utils.MapHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * 位置选择界面
 */
public class ChatLocationActivity extends AppCompatActivity{

    /**
     * Guards the one-time work in the location listener: only the first fix zooms the map and asks
     * for an address, and later fixes only update the my-location data.
     */
    private boolean firstLocate = true;
    private MapView mapView;
    private BaiduMap baiduMap;

    private LocationClient locationClient;
    private MapHelper mapHelper;
    private GeoCoder geoCoder;

    /**
     * Two marker templates reused by showPosition; each call sets the position on the same options
     * objects before adding them to the map.
     */
    private MarkerOptions normalMarker;
    private MarkerOptions pinMarker;

    private LocationAdapter poiAdapter;
    /**
     * Backing list for the POI rows. The geocode callback refills it, the click listener flips its
     * selected flags, and both then pass it back to the adapter.
     */
    private ArrayList<LocationAdapter.LocationItem> poiList = new ArrayList<>();

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, int position) {
            // Selection is matched by uid rather than by position, so every item whose uid equals
            // the tapped one is marked selected and all the others are cleared.
            LocationAdapter.LocationItem item = poiList.get(position);
            showPosition(item.poiInfo.location);
            for (LocationAdapter.LocationItem tempPoi : poiList) {
                tempPoi.selected = tempPoi.poiInfo.uid.equals(item.poiInfo.uid);

            }
            poiAdapter.onRefreshDatas(poiList);
        }
    };

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.chat_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mapView = (MapView) findViewById(R.id.chat_map);
        TurboRecyclerView poiRecyclerView = (TurboRecyclerView) findViewById(R.id.chat_map_pois);
        poiRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        poiRecyclerView.setLoadMoreEnabled(false);

        mapView.showScaleControl(false); // 不显示比例尺
        mapView.showZoomControls(true);// 尺寸控件是否显示

        // Checking the child count and the view type stops this from hiding the wrong view, or
        // failing when the map view has fewer children.
        if (mapView.getChildCount() > 1) {
            // 隐藏地图的第二个子视图（图片）
            View zoomView = mapView.getChildAt(1);
            if (zoomView != null && zoomView instanceof ImageView) {

                zoomView.setVisibility(View.GONE);
            }
        }
        mapHelper = new MapHelper(mapView);
        baiduMap = mapHelper.getBaiduMap();

        normalMarker = new MarkerOptions();
        BitmapDescriptor mIconNormal = BitmapDescriptorFactory.fromResource(R.drawable.poi_location_icon);
        normalMarker.icon(mIconNormal);

        pinMarker = new MarkerOptions();
        BitmapDescriptor mIconPin = BitmapDescriptorFactory.fromResource(R.drawable.pin);
        pinMarker.icon(mIconPin);
        pinMarker.animateType(MarkerOptions.MarkerAnimateType.drop);
        // 反向地理编码
        geoCoder = GeoCoder.newInstance();

        // poiList is handed to the adapter here and again on each refresh or reset call below.
        poiAdapter = new LocationAdapter(this, poiList);
        poiAdapter.addOnItemClickListener(itemClickListener);
        poiRecyclerView.setAdapter(poiAdapter);
    }

    // 地图自动定位监听器
    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // map view 销毁后不再处理新接收的位置
            if (bdLocation == null || mapView == null) {
                return;
            }
            // Accuracy radius and coordinates come from the fix, but the direction is fixed at 100
            // degrees.
            MyLocationData locationData = new MyLocationData.Builder().accuracy(bdLocation.getRadius())
                    // 方向信息，顺时针0-360
                    .direction(100).latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locationData);
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // The flag is cleared before the geocode request, so a later fix cannot start another
            // request. For a first fix at 39.9, 116.4, a reverse geocode is sent for that point
            // and the camera animates to it at zoom 18.5.
            if (firstLocate) {
                firstLocate = false;
                requestAddress(bdLocation);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.5f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    };

    private void requestAddress(BDLocation bdLocation) {
        // The listener is set before reverseGeoCode is called so that the reply reaches it; only
        // the reverse result is used, and the forward geocode callback is left empty.
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

                List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
                // A null POI list leaves the current rows untouched. Otherwise the old rows are
                // removed and each POI is wrapped with only index 0 selected, so three POIs give
                // the flags true, false, false, and then the adapter is reset.
                if (poiInfos != null) {
                    poiAdapter.removeData(poiList);
                    for (int i = 0; i < poiInfos.size(); i++) {
                        PoiInfo poiInfo = poiInfos.get(i);
                        LocationAdapter.LocationItem item = new LocationAdapter.LocationItem();
                        item.poiInfo = poiInfo;
                        item.selected = i == 0;
                        poiList.add(item);
                    }
                    poiAdapter.resetData(poiList);
                }
            }
        });
        LatLng ptCenter = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    private void showPosition(LatLng latLng) {
        // Clearing first removes the previous pair of markers, so only the chosen point stays
        // marked; the camera then moves to it at zoom 18.5.
        baiduMap.clear();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 18.5f));
        baiduMap.addOverlay(normalMarker.position(latLng));
        baiduMap.addOverlay(pinMarker.position(latLng));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_location_layout);
        initViews();
        // initViews must run first, because the location option comes from mapHelper and the
        // listener uses baiduMap and poiAdapter.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        locationClient.setLocOption(mapHelper.getLocationClientOption());
        locationClient.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_location_menus, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The location client is stopped before the map view is destroyed; setting mapView to null
        // makes any late location callback return early.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        geoCoder.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        // This check runs after the switch, so home finishes and then falls through to the super
        // call. Send returns a result only when the adapter reports a selected POI; otherwise a
        // toast says the location could not be obtained.
        if (item.getItemId() == R.id.actionbar_item_send_location) {

            if (poiAdapter.getSelectedPoiInfo() != null) {
                Intent intent = new Intent();
                intent.putExtra("com.tordavan.library.chat.KEY_CHAT_LOCATION_POIINFO", poiAdapter.getSelectedPoiInfo());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(ChatLocationActivity.this, "位置获取失败", Toast.LENGTH_SHORT).show();
            }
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
