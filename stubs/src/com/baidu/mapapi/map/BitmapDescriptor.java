/*
 * Stand-in for com.baidu.mapapi.map.BitmapDescriptor (Baidu map SDK): an icon bitmap for the map.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
