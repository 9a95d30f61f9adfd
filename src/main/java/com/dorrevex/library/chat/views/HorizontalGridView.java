/*
 * Splits a list into fixed-size pages and shows each page as a GridView inside a ViewPager, with a
 * row of indicator dots when there is more than one page. setAdapterDatas rebuilds everything: it
 * slices the list, builds one GridView per slice, stores both by page index and then attaches the
 * pager. The pager adapter and onPageSelected both read those stored pages. Callers get each
 * page's GridView and data through PageSelectedListener and fill the grid themselves.
 */
package com.dorrevex.library.chat.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrevex.library.chat.R;

import java.util.List;

public class HorizontalGridView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * Both arrays are keyed by zero-based page index and are cleared and refilled together on each
     * setAdapterDatas call.
     */
    private final SparseArray<GridView> pageViews = new SparseArray<>();
    private final SparseArray<List<?>> pageDatas = new SparseArray<>();
    /**
     * Items per page; it is also the divisor in setAdapterDatas, so it must be positive.
     */
    private int pageCount = 9;
    private int numColumns = 3;
    private PageSelectedListener pageSelectedListener;
    private LinearLayout indicatorContainer;

    public HorizontalGridView(Context context) {
        super(context);
        readAttributes(context, null);
    }
    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }
    public HorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * The float result from applyDimension is truncated, so 6 dp at density 1.5 gives 9 px.
     */
    private int dp2px(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Without attrs the field defaults stay; with attrs, missing entries fall back to the same 9
     * and 3, and the TypedArray is recycled once read.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Chat_HorizontalGrid);
            pageCount = arr.getInt(R.styleable.Chat_HorizontalGrid_chat_pagecount, 9);
            numColumns = arr.getInt(R.styleable.Chat_HorizontalGrid_chat_numColumns, 3);
            arr.recycle();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Dots exist only when there is more than one page. Each child is treated as an ImageView,
        // and only the child at the selected position gets the selected drawable.
        if (indicatorContainer != null) {
            int count = indicatorContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                ImageView imageView = (ImageView) indicatorContainer.getChildAt(i);
                if (position == i) {
                    imageView.setImageResource(R.drawable.product_indicator_img_selected);
                } else {
                    imageView.setImageResource(R.drawable.product_indicator_img_normal);
                }
            }
        }
        if (pageSelectedListener != null) {
            // The index given to the listener is one-based while position is zero-based; page data
            // comes from the split made in setAdapterDatas.
            pageSelectedListener.onPageSelected(pageViews.get(position), pageDatas.get(position), position + 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /*
     * 按每页数量拆分数据并创建分页网格
     */
    public void setAdapterDatas(List<?> items) {
        pageViews.clear();
        pageDatas.clear();
        removeAllViews();
        int count = items.size();
        boolean showIndicator = count > pageCount; //超过每页数量就显示分页标志
        int mod = count % pageCount;
        // Rounds up: 20 items at 9 per page give mod 2 and 3 pages, while an empty list gives 0
        // pages and an empty pager.
        int pageNum = count / pageCount + (mod == 0 ? 0 : 1);
        List<?> pageItems;
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated without a parent, so its root layout params are dropped; explicit
        // MATCH_PARENT params are given when it is added at the end.
        View container = inflater.inflate(R.layout.viewpager, null);
        ViewPager pager = (ViewPager) container.findViewById(R.id.chat_viewpager);
        indicatorContainer = (LinearLayout) container.findViewById(R.id.linearlayout);
        if (indicatorContainer.getChildCount() > 0) {
            indicatorContainer.removeAllViews();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = 0;
        layoutParams.weight = 1;
        Resources res = getResources();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp2px(getContext(), 6);
        // Each page takes the slice from start up to end, clamped to count. For 20 items at 9 per
        // page the slices are 0–9, 9–18 and 18–20. subList returns a view backed by items.
        for (int i = 0; i < pageNum; i++) {
            int end = pageCount * (i + 1);
            int start = pageCount * i;
            if (end > count) {
                end = count;
            }
            pageItems = items.subList(start, end);
            GridView gridView = (GridView) inflater.inflate(R.layout.gridview, null);
            gridView.setNumColumns(numColumns);
            gridView.setCacheColorHint(res.getColor(R.color.chat_transparent));
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            pageViews.put(i, gridView);
            pageDatas.put(i, pageItems);
            // The pager gets this class as its change listener only after the loop, so the first
            // page is reported here directly, with index 1.
            if (i == 0 && pageSelectedListener != null) {
                pageSelectedListener.onPageSelected(gridView, pageItems, i + 1);
            }
            if (showIndicator) {
                ImageView indicatorImageView = new ImageView(getContext());
                if (i == 0) {
                    indicatorImageView.setImageResource(R.drawable.product_indicator_img_selected);
                } else {
                    indicatorImageView.setImageResource(R.drawable.product_indicator_img_normal);
                }
                // All dots share params with a 6 dp left margin.
                indicatorContainer.addView(indicatorImageView, params);
            }
        }
        // The adapter is set only after every page has been built and stored, because it serves
        // the stored GridViews directly.
        pager.setAdapter(new GridPagerAdapter());
        pager.addOnPageChangeListener(this);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Pages are built up front. instantiateItem attaches the stored GridView for index i and
     * returns that same view, which is why isViewFromObject compares by identity. destroyItem just
     * detaches the view.
     */
    private class GridPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup vg, int i, Object arg2) {
            vg.removeView(pageViews.get(i));
        }
        @Override
        public int getCount() {
            return pageViews.size();
        }
        @Override
        public Object instantiateItem(ViewGroup vg, int i) {
            vg.addView(pageViews.get(i));
            return pageViews.get(i);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Takes effect only on the next setAdapterDatas call; pages already built keep their column
     * count.
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public void setOnGridPageSelectedListener(PageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    /**
     * Takes effect only on the next setAdapterDatas call; it changes how the list is split into
     * pages.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Called with a page's GridView and its slice of the data when the first page is built and on
     * each later selection.
     */
    public interface PageSelectedListener<T> {
        void onPageSelected(GridView page, List<T> pageItems, int index);
    }
}
