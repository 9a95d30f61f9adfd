/*
 * Wraps a Baidu MapView. getBaiduMap returns its map after turning on the my-location layer with a
 * custom icon and a transparent accuracy circle. constructionLocationIcon adds a marker drawn from
 * an Android View onto that map. getLocationClientOption builds the settings for a location
 * client. Because getBaiduMap reapplies the layer settings on each call, adding a marker also
 * reapplies them.
 */
package com.dorrevex.library.chat.utils;

import android.view.View;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.dorrevex.library.chat.R;

/**
 * <pre>
 * 地图助手类
 * </pre>
 */
public class MapHelper {
    private MapView mapView;

    public MapHelper(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * 添加一个自定义View的位置标记
     */
    public void constructionLocationIcon(View view, LatLng ll) {
        BitmapDescriptor bitmapDescriptor =
                BitmapDescriptorFactory.fromView(view);
        // The marker cannot be dragged, drops in with an animation, and uses zIndex 5 to order it
        // against other overlays.
        MarkerOptions options = new MarkerOptions()
                .icon(bitmapDescriptor)
                .position(ll)
                .draggable(false)
                .perspective(true)
                .animateType(MarkerOptions.MarkerAnimateType.drop)
                .zIndex(5);
        getBaiduMap().addOverlay(options);
    }

    /**
     * 获得地图
     */
    public BaiduMap getBaiduMap() {
        // A null MapView makes this return null without configuring anything.
        BaiduMap baiduMap = null;
        if (mapView != null) {
            baiduMap = mapView.getMap();
            //开启定位图层
            baiduMap.setMyLocationEnabled(true);
            //配置定位图层显示方式
            MyLocationConfiguration.LocationMode mode = MyLocationConfiguration.LocationMode.NORMAL;
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.poi_mylocation_icon);
            int transparentColor = mapView.getResources().getColor(android.R.color.transparent);
            // The boolean turns on the direction arrow; the two transparent colours fill and
            // outline the accuracy circle, which hides it.
            MyLocationConfiguration configuration = new MyLocationConfiguration(
                    mode, true, bitmapDescriptor, transparentColor, transparentColor
            );
            baiduMap.setMyLocationConfigeration(configuration);
        }
        return baiduMap;
    }

    public LocationClientOption getLocationClientOption() {
        // The coordinate type bd09ll is what the map uses, so reported points can be placed on it
        // without conversion. setScanSpan(2000) asks for a new fix every 2000 ms, with GPS,
        // address, location description, nearby POIs and device direction all requested.
        LocationClientOption option = new LocationClientOption();
        //设置宿主坐标 百度地图使用的是bd09ll
        option.setCoorType("bd09ll");
        //关闭模拟数据
        option.setEnableSimulateGps(false);
        //打开地址信息查询
        option.setIsNeedAddress(true);
        //打开当前位置描述信息
        option.setIsNeedLocationDescribe(true);
        //开启附近POI数据
        option.setIsNeedLocationPoiList(true);
        //设置高精度模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //开启需要方向信息
        option.setNeedDeviceDirect(true);
        //设置GPS打开
        option.setOpenGps(true);
        //刷新位置的间隔时间
        option.setScanSpan(2000);
        return option;
    }

}
