// Stand-in for com.alexvasilkov.gestures.views.GestureImageView (GestureViews): an ImageView that fits its
// image in the view (no zoom or pan gestures).
package com.alexvasilkov.gestures.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
