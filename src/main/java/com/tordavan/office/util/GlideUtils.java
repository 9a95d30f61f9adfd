/*
 * Loads a URL into an ImageView with Glide, center-cropped, using one drawable for the placeholder
 * and the error image.
 */
package com.tordavan.office.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载
 */
public class GlideUtils {

    /**
     * 加载网络图片, 加载中和失败时显示 defaultRes
     */
    public static void Glide(Context context, String url, ImageView imageView, int defaultRes) {
        // centerCrop scales the image to fill the view and crops whatever overflows.
        com.bumptech.glide.Glide.with(context).load(url)
                .error(defaultRes)
                .placeholder(defaultRes)
                .centerCrop()
                .into(imageView);
    }
}
