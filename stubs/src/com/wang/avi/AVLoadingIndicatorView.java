// Stand-in for com.wang.avi.AVLoadingIndicatorView (AVLoadingIndicatorView): the framework's indeterminate
// ProgressBar, spinning while the view is shown.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
