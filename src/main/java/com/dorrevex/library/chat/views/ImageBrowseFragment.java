/*
 * Shows one image in a dialog with a gesture-enabled image view. newInstance puts the path in the
 * fragment arguments, and onCreateDialog reads it back and loads the image into the view with
 * Glide.
 */
package com.dorrevex.library.chat.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.dorrevex.library.chat.R;

public class ImageBrowseFragment extends DialogFragment {
    /**
     * The path is kept in the arguments bundle rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static ImageBrowseFragment newInstance(String path) {
        final ImageBrowseFragment fragment = new ImageBrowseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("image.path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.activity_chat_imagebrowse_single_layout);
        final GestureImageView imageView = (GestureImageView) dialog.findViewById(R.id.gesture_imageview);
        String path = getArguments().getString("image.path");
        // With a null path the dialog opens without an image. Otherwise the bitmap is loaded at no
        // more than screen size, and the same drawable serves as both placeholder and error image.
        if (path != null) {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            Glide.with(this).load(path).asBitmap().placeholder(R.drawable.message_image_place)
                    .error(R.drawable.message_image_place).override(metrics.widthPixels, metrics.heightPixels)
                    .into(imageView);
        }
        return dialog;
    }
}
