/*
 * Opens the gallery or camera through a picture library and hands back the chosen images as files.
 * Each open method stores the caller's callback in one static field and configures the library
 * singleton with the given or default options. It then starts picking from the context, which is
 * cast to Activity. A shared listener turns every returned media item into a File and delivers the
 * list. Because the callback slot is static, a second open call before the first result arrives
 * replaces the first caller.
 */
package com.dorrevex.library.hybrid.picture;

import android.app.Activity;
import android.content.Context;

import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  照相机 相册
 *
 */

public class PhotoPicker {
    /**
     * Default options: compression and preview are on and cropping is off; the two-argument open
     * methods use them.
     */
    private static FunctionOptions defaultOptions = new FunctionOptions.Builder()
            .setType(1)
            .setCompress(true)
            .setCompressFlag(1)
            .setEnableCrop(false)
            .setEnablePreview(true)
            .setCheckNumMode(true)
            .create();
    /**
     * Holds one pending caller at a time; the listener sets it to null after delivery, so each
     * open call is answered at most once.
     */
    private static CompressCallback callback;
    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException before the
     * picker opens.
     */
    public static void openPhoto(Context context, FunctionOptions functionOptions,CompressCallback mCompressCallback) {
        callback = mCompressCallback;
        PictureConfig.getInstance().init(functionOptions).openPhoto((Activity) context, selectListener);
    }
    public static void openPhoto(Context context,CompressCallback mCompressCallback) {
        callback = mCompressCallback;
        PictureConfig.getInstance().init(defaultOptions).openPhoto((Activity) context, selectListener);
    }

    public static void startOpenCamera(Context context, FunctionOptions functionOptions,CompressCallback mCompressCallback) {
        callback = mCompressCallback;
        PictureConfig.getInstance().init(functionOptions).startOpenCamera((Activity) context, selectListener);
    }
    public static void startOpenCamera(Context context,CompressCallback mCompressCallback) {
        callback = mCompressCallback;
        PictureConfig.getInstance().init(defaultOptions).startOpenCamera((Activity) context, selectListener);
    }

    private static PictureConfig.OnSelectResultCallback selectListener = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(LocalMedia media) {
           List<File> files = new ArrayList<>();
            String photoPath;
            // Path precedence is compressed, then cropped, then the original path, so compression
            // wins even when a crop exists.
            if (media.isCompressed()) {
                photoPath = media.getCompressPath();
            } else {
                if (media.isCut()) {
                    photoPath = media.getCutPath();
                } else {
                    photoPath = media.getPath();
                }
            }
            files.add(new File(photoPath));
            // A single pick is still delivered as a one-element list. The caller is let go once told.
            if(callback != null){
                callback.onCompletedCompressPhoto(files);
                callback = null;
            }

        }

        @Override
        public void onSelectSuccess(List<LocalMedia> medias) {
            // An empty selection still reaches the callback as an empty list, and the callback is
            // then cleared.
            int size = medias.size();
            List<File> files = new ArrayList<>();
            for (int index = 0; index < size; index++) {
                LocalMedia localMedia = medias.get(index);
                String photoPath;
                if (localMedia.isCompressed()) {
                    photoPath = localMedia.getCompressPath();
                } else {
                    if (localMedia.isCut()) {
                        photoPath = localMedia.getCutPath();
                    } else {
                        photoPath = localMedia.getPath();
                    }
                }
                files.add(new File(photoPath));
            }
            if(callback != null){
                callback.onCompletedCompressPhoto(files);
                callback = null;
            }
        }
    };
    /**
     * Only the success method is invoked by the listener here; it receives one File per selected
     * item, in selection order.
     */
    public interface CompressCallback {
        void onCompletedCompressPhoto(List<File> files);

        void onCompressFailure(Throwable e);
    }
}
