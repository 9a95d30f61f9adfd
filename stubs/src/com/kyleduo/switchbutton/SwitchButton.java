// Stand-in for com.kyleduo.switchbutton.SwitchButton (SwitchButton): the support library's SwitchCompat with
// its thumb in the kswThumbColor (or setThumbColorRes) colour when on or disabled, and light grey when off;
// the track is a pale shade of the thumb colour when on, grey when off and fainter when disabled.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        int thumbColor = a.getColor(R.styleable.SwitchButton_kswThumbColor, Color.rgb(0x00, 0xE6, 0x76));
        a.recycle();
        setThumbColor(thumbColor);
        setTrackTintList(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{0x1F000000, ColorUtils.setAlphaComponent(thumbColor, 0x4D), 0x42000000}));
    }

    public void setThumbColorRes(int thumbColorRes) {
        setThumbColor(ContextCompat.getColor(getContext(), thumbColorRes));
    }

    private void setThumbColor(int color) {
        setThumbTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{}},
                new int[]{0xFFF1F1F1, color}));
    }
}
