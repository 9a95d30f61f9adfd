/*
 * Serves as a base for list adapters that show remote pictures. It keeps the context's Resources
 * for subclasses and loads a URL into an ImageView with Glide. Each subclass supplies the decode
 * size through createImageSize.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public abstract class BaseImageAdapter<T> extends ContextListAdapter<T> {

    protected final Resources resources;

    public BaseImageAdapter(Context context, List<T> dataList) {
        super(context, dataList);
        resources = context.getResources();
    }

    /**
     * Called again on every loadImage, so an implementation builds a new size for each row it
     * binds.
     */
    protected abstract ImageSize createImageSize();

    /**
     * defaultResId is shown both while the load runs and when it fails, and the bitmap is decoded
     * at the subclass's size.
     */
    protected void loadImage(String url, int defaultResId, ImageView target) {
        ImageSize imageSize = createImageSize();
        Glide.with(getContext()).load(url)
                .asBitmap()
                .placeholder(defaultResId)
                .error(defaultResId)
                .centerCrop()
                .fitCenter()
                .override(imageSize.width, imageSize.height)
                .into(target);
    }


    protected class ImageSize {
        int width;
        int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
