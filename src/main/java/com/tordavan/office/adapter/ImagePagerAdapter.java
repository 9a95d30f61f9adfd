/*
 * Shows image paths as pages. Each page gets a new GestureImageView into which Glide loads the
 * path as a bitmap no larger than the screen. The view is removed when the pager destroys its
 * page. The view itself serves as the page key.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 图片浏览：每个路径(本地文件或网址)一页
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<String> imagePaths;

    public ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only its own view object, because instantiateItem returns that view as
        // the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is created for each page instantiation, and views are not recycled.
        GestureImageView imageView = new GestureImageView(context, null);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 最大按屏幕大小解码
        Glide.with(context).load(imagePaths.get(position)).asBitmap()
                .override(metrics.widthPixels, metrics.heightPixels).into(imageView);
        // The page fills the container in both directions.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
