// Stand-in for com.yalantis.phoenix.PullToRefreshView (Phoenix pull-to-refresh): the support library's
// SwipeRefreshLayout around one scrolling child; pulling the child down from its top starts a refresh (the
// listener is called) that shows the spinner until setRefreshing(false).
package com.yalantis.phoenix;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PullToRefreshView extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Like Phoenix, takes the pull from the touch events it intercepts, not from the child's nested scrolling. */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return false;
    }

    /**
     * Calls the listener as soon as a pull has started the spinner. (SwipeRefreshLayout would call its own
     * listener only at the end of the spinner's view animation, which a host that doesn't draw never reaches.)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        if (!wasRefreshing && isRefreshing() && listener != null) {
            listener.onRefresh();
        }
        return handled;
    }
}
