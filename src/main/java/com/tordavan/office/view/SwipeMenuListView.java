/*
 * Wraps the list's adapter so every row sits in a MenuLayout: the item view at full width, with a
 * row of icon buttons from a MenuCreator placed just to its right. Once movement passes the touch
 * slop, a gesture becomes a row swipe or a list scroll. A swiped row scrolls left to follow the
 * finger and snaps open or shut on release at half the menu width. openedView tracks the one open
 * row, and a press elsewhere closes it and consumes that whole gesture.
 */
package com.tordavan.office.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.tordavan.office.view.swipe.menu.MenuCreator;
import com.tordavan.office.view.swipe.menu.SwipeMenu;
import com.tordavan.office.view.swipe.menu.SwipeMenuItem;

/**
 * 可侧滑的列表：每一行向左滑动后露出MenuCreator创建的菜单，点击菜单项回调
 * OnMenuItemClickListener（position不含header）。
 */
public class SwipeMenuListView extends ListView {

    /**
     * A gesture stays NONE until it passes touchSlop, then becomes SWIPE for a mostly horizontal
     * drag that started on a row, or SCROLL otherwise.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;

    private MenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    /**
     * Distance in pixels a finger may move before the touch counts as a drag.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * Down time of the last handled press; -1 so that no real press matches it at first.
     */
    private long downTime = -1;
    /**
     * True for a gesture whose press only closed another row; every later event of that gesture is
     * consumed.
     */
    private boolean closingTap;
    private int touchState = TOUCH_NONE;
    /**
     * Row under the current press, or null when the press is outside any row or only closes
     * another row.
     */
    private MenuLayout touchView;
    /**
     * The row whose menu is currently shown, if any.
     */
    private MenuLayout openedView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row the list asks for comes from the wrapper, so each adapter-backed child is a
        // MenuLayout.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * 按下时记住所在行；已打开的其它行先关闭，这次按下的整个手势只用来关闭它
     */
    private void onTouchDown(MotionEvent ev) {
        // 拦截和onTouchEvent会收到同一次按下
        if (ev.getDownTime() == downTime) return;
        // Recorded so the same press reaching onTouchEvent after interception is not handled
        // twice.
        downTime = ev.getDownTime();
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_NONE;
        closingTap = false;
        // getChildAt needs an index relative to the first visible row; position 12 with first
        // visible position 10 is child 2.
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // Children that are not MenuLayouts, such as headers, cannot be swiped.
        touchView = child instanceof MenuLayout ? (MenuLayout) child : null;
        // Pressing the open row itself keeps it open, so it can be swiped shut.
        if (openedView != null && openedView != touchView) {
            openedView.scrollTo(0, 0);
            openedView = null;
            touchView = null;
            closingTap = true;
        }
        // The starting scroll is stored so a swipe on an open row continues from menuWidth rather
        // than from 0.
        if (touchView != null) touchView.startX = touchView.getScrollX();
    }

    private void onTouchMove(MotionEvent ev) {
        // dx is positive for a rightward move and dy for a downward one.
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (touchState == TOUCH_NONE) {
            // The state is decided once per gesture; with a slop of 16, a move of (20, 5) is a
            // swipe and a move of (20, 25) is a scroll.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                // A horizontal drag that started off any row becomes a scroll, so the list handles
                // it.
                touchState = touchView != null ? TOUCH_SWIPE : TOUCH_SCROLL;
            } else if (Math.abs(dy) > touchSlop) {
                touchState = TOUCH_SCROLL;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                // Intercepting the press sends the rest of the gesture to onTouchEvent, where it
                // is consumed.
                if (closingTap) return true;
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(ev);
                // Once a swipe is recognized, children stop receiving the gesture and it continues
                // in onTouchEvent.
                if (touchState == TOUCH_SWIPE) return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A press reaches here directly when no child took it; the downTime check in onTouchDown
        // skips presses already handled during interception.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) onTouchDown(ev);
        // Every event of a closing gesture is consumed before the list sees it, so the gesture
        // causes no click and no scroll.
        if (closingTap) return true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onTouchMove(ev);
                if (touchState == TOUCH_SWIPE) {
                    // The scroll grows as the finger moves left: starting closed at 0, a 50-pixel
                    // move left scrolls to 50, and swipe clamps it to 0..menuWidth.
                    touchView.swipe(touchView.startX + (int) (downX - ev.getX()));
                    // 取消列表自身的按下和点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    // The copy came from the event pool and goes back to it.
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_SWIPE) {
                    touchState = TOUCH_NONE;
                    // 滑出超过菜单一半宽度时打开，否则收回
                    if (touchView.getScrollX() > touchView.menuWidth / 2) {
                        // With a 200-pixel menu, release at scroll 120 opens the menu fully, while
                        // release at 80 springs it shut.
                        touchView.scrollTo(touchView.menuWidth, 0);
                        // Only one row is tracked; the press already closed any other open row.
                        openedView = touchView;
                    } else {
                        touchView.scrollTo(0, 0);
                        // Tracking is cleared only when the row swiped shut was the open one.
                        if (openedView == touchView) openedView = null;
                    }
                    touchView = null;
                    return true;
                }
                // A tap or scroll ends without moving the row, and the list's own handling gets
                // the up event.
                touchView = null;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onMenuItemClick(MenuLayout layout, int index) {
        // A null listener or a false return closes the row; a true return keeps the menu visible.
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(layout.position, layout.menu, index);
        if (!keepOpen) {
            layout.scrollTo(0, 0);
            if (openedView == layout) openedView = null;
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 一行：内容占满宽度，菜单排在内容右侧，向左滚动即露出菜单
     */
    private class MenuLayout extends ViewGroup {
        /**
         * The wrapped adapter's view for this row, replaced when the adapter returns a different
         * view on reuse.
         */
        private View contentView;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        /**
         * Sum of the item widths, which is the furthest the row can scroll open.
         */
        private int menuWidth;
        /**
         * The scroll offset at the moment the current press began.
         */
        private int startX;
        /**
         * Adapter position last bound to this row, reported to the menu listener.
         */
        private int position;

        MenuLayout(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            // Each menu item becomes a centered icon with its own width and background, and its
            // click reports its index in the menu.
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView itemView = new ImageView(item.getContext());
                itemView.setBackgroundDrawable(item.getBackground());
                itemView.setImageResource(item.getIcon());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                // Copied into a final local so each listener keeps its own index.
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(MenuLayout.this, index);
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            menuView.setGravity(Gravity.CENTER_VERTICAL);
            // The menu is added first, and the content is later inserted in front of it at index
            // 0.
            addView(menuView);
        }

        void setContentView(View view) {
            // The adapter returned the same reused view, so nothing is swapped.
            if (contentView == view) return;
            if (contentView != null) removeView(contentView);
            contentView = view;
            LayoutParams params = view.getLayoutParams();
            // A view without layout params gets full width and wrap-content height.
            if (params == null) params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(view, 0, params);
        }

        void swipe(int scrollX) {
            // Clamps the target; with menuWidth 200, a target of 250 scrolls to 200 and a target
            // of -30 scrolls to 0.
            scrollTo(Math.max(0, Math.min(menuWidth, scrollX)), 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row's height comes from the content alone, and the menu is then measured to
            // exactly menuWidth by that height.
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            // With an unspecified width the content's own width is used; otherwise the width the
            // list gives.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? contentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
            int height = contentView.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l, height = b - t;
            contentView.layout(0, 0, width, height);
            // The menu sits just past the right edge, so it is hidden at scroll 0 and fully shown
            // at scroll menuWidth.
            menuView.layout(width, 0, width + menuWidth, height);
        }
    }

    /**
     * 把原适配器的每一行包进MenuLayout
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout layout;
            // A reused row keeps its menu; the creator runs only for new rows.
            if (convertView instanceof MenuLayout) {
                layout = (MenuLayout) convertView;
                // 复用的行总是收起菜单
                layout.scrollTo(0, 0);
                // Clears the reference so openedView never points at a row now showing another
                // item.
                if (openedView == layout) openedView = null;
                // The old content view is offered back to the wrapped adapter for reuse.
                layout.setContentView(adapter.getView(position, layout.contentView, layout));
            } else {
                SwipeMenu menu = new SwipeMenu();
                // Without a creator the menu is empty with width 0, so a row cannot swipe open.
                if (menuCreator != null) menuCreator.create(menu);
                layout = new MenuLayout(getContext(), menu);
                layout.setContentView(adapter.getView(position, null, layout));
            }
            // Updated on every bind, so menu clicks report the item the row now shows.
            layout.position = position;
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the wrapped adapter, so its change notifications reach the
            // list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types are passed through, so the list recycles MenuLayouts by the wrapped
            // adapter's types.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
