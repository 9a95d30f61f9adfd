// Stand-in for com.ogaclejapan.smarttablayout.SmartTabLayout (SmartTabLayout): a scrollable strip with one
// tab per page of a ViewPager (titled by the adapter's page titles); a tap on a tab shows its page and an
// indicator under the tabs follows the pager as it scrolls.
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private final ColorStateList tabTextColor;
    private final float tabTextSize;
    private final boolean distributeEvenly;
    private ViewPager viewPager;

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartTabLayout);
        int indicatorColor = a.getColor(R.styleable.SmartTabLayout_stl_indicatorColor, Color.rgb(0x21, 0x96, 0xF3));
        int indicatorThickness = a.getDimensionPixelSize(R.styleable.SmartTabLayout_stl_indicatorThickness, (int) (2 * density));
        int underlineColor = a.getColor(R.styleable.SmartTabLayout_stl_underlineColor, Color.argb(0x26, 0, 0, 0));
        int underlineThickness = a.getDimensionPixelSize(R.styleable.SmartTabLayout_stl_underlineThickness, (int) density);
        ColorStateList textColor = a.getColorStateList(R.styleable.SmartTabLayout_stl_defaultTabTextColor);
        tabTextSize = a.getDimension(R.styleable.SmartTabLayout_stl_defaultTabTextSize, 14 * getResources().getDisplayMetrics().scaledDensity);
        distributeEvenly = a.getBoolean(R.styleable.SmartTabLayout_stl_distributeEvenly, false);
        a.recycle();
        tabTextColor = textColor != null ? textColor : new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{indicatorColor, Color.argb(0x8A, 0, 0, 0)});

        setHorizontalScrollBarEnabled(false);
        setFillViewport(distributeEvenly);
        tabStrip = new TabStrip(context, indicatorColor, indicatorThickness, underlineColor, underlineThickness);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs from the pager's adapter (set the adapter first) and follows the pager from now on.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        int horizontal = (int) (16 * density);
        int vertical = (int) (12 * density);
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(tabTextColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tab.setPadding(horizontal, vertical, horizontal, vertical);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabStrip.addView(tab, params);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.setPosition(position, positionOffset);
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        select(pager.getCurrentItem());
        tabStrip.setPosition(pager.getCurrentItem(), 0f);
    }

    private void select(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        View next = tabStrip.getChildAt(position + 1);
        float left = tab.getLeft() + (next == null ? 0 : (next.getLeft() - tab.getLeft()) * offset);
        scrollTo((int) (left - (getWidth() - tab.getWidth()) / 2f), 0);
    }

    /** The row of tabs; draws the underline and, under the current tab, the indicator. */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final Paint underlinePaint = new Paint();
        private final int indicatorThickness;
        private final int underlineThickness;
        private int position;
        private float offset;

        TabStrip(Context context, int indicatorColor, int indicatorThickness, int underlineColor, int underlineThickness) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            indicatorPaint.setColor(indicatorColor);
            underlinePaint.setColor(underlineColor);
            this.indicatorThickness = indicatorThickness;
            this.underlineThickness = underlineThickness;
        }

        void setPosition(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            canvas.drawRect(0, height - underlineThickness, getWidth(), height, underlinePaint);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (next != null && offset > 0f) {
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }
    }
}
