// Stand-in for com.ogaclejapan.smarttablayout.SmartTabLayout (SmartTabLayout): a row with one tab per page of
// a ViewPager (titled by the adapter's page titles); a tap on a tab shows its page, and the current page's tab
// is marked in the indicator colour (white unless stl_indicatorColor says otherwise), bold and underlined,
// the others in that colour made translucent.
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Extends LinearLayout, whereas the library's SmartTabLayout is a HorizontalScrollView, so tabs
 * wider than the view are squeezed or clipped here, not scrolled.
 */
public class SmartTabLayout extends LinearLayout {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorColor;
    private final int indicatorThickness;
    private final boolean distributeEvenly;
    private ViewPager viewPager;
    private int selected;

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartTabLayout);
        // Only this attribute and stl_distributeEvenly are read; the library's other stl_*
        // attributes, such as stl_indicatorThickness, are ignored, and the bar is a fixed 2dp.
        indicatorColor = a.getColor(R.styleable.SmartTabLayout_stl_indicatorColor, Color.WHITE);
        distributeEvenly = a.getBoolean(R.styleable.SmartTabLayout_stl_distributeEvenly, false);
        a.recycle();
        indicatorPaint.setColor(indicatorColor);
        indicatorThickness = (int) (2 * getResources().getDisplayMetrics().density);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    /**
     * Builds the tabs from the pager's adapter (set the adapter first) and follows the pager from now on.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        // The library skips a null pager or adapter, but here a pager without an adapter throws
        // NullPointerException at getCount.
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, distributeEvenly ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? indicatorColor : ColorUtils.setAlphaComponent(indicatorColor, 0xB3));
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(selected);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorThickness, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
