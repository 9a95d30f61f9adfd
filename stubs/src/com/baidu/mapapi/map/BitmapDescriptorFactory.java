/*
 * Stand-in for com.baidu.mapapi.map.BitmapDescriptorFactory (Baidu map SDK): map icons drawn from
 * a drawable resource (at its intrinsic size, 32 px a side when it has none) or from a view.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        Drawable drawable = SDKInitializer.getContext().getResources().getDrawable(resourceId);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 32;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 32;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}
