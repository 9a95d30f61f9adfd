/*
 * ListView with a tappable footer for paging. setPullLoadEnable sets the paging state: it adds the
 * footer showing "load more" or "no more", and removes it for any other value. A tap in the "more"
 * state marks a load as running, shows the loading text and calls the listener. Further taps are
 * ignored until stopLoadMore or setPullLoadEnable clears the flag.
 */
package com.tordavan.office.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavan.office.R;

/**
 * 带“加载更多”底部栏的列表：点击底部栏时回调 OnLoadMoreListener，加载完成后调用 stopLoadMore
 */
public class FooterContentView extends ListView {

    /**
     * setPullLoadEnable 的取值：1 还有下一页，2 初始（不显示底部栏），3 没有更多
     */
    private static final int STATE_MORE = 1;
    private static final int STATE_NO_MORE = 3;

    private final TextView footerView;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Last value given to setPullLoadEnable; it starts at 0, which acts like the initial state
     * with no footer.
     */
    private int state;
    /**
     * Keeps a second page load from starting while one is running.
     */
    private boolean loading;
    private boolean footerAdded;

    public FooterContentView(Context context) {
        this(context, null);
    }

    public FooterContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.footer_content_padding);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in the "no more" state, during a load, or with no listener do nothing.
                if (state == STATE_MORE && !loading && loadMoreListener != null) {
                    loading = true;
                    footerView.setText(R.string.footer_loading);
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setFooterItemClickListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setPullLoadEnable(int state) {
        this.state = state;
        loading = false;
        if (state == STATE_MORE || state == STATE_NO_MORE) {
            footerView.setText(state == STATE_MORE ? R.string.footer_load_more : R.string.footer_no_more);
            if (!footerAdded) {
                // Added as non-selectable with no data; footerAdded prevents a second add.
                addFooterView(footerView, null, false);
                footerAdded = true;
            }
        } else if (footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    /**
     * 一页加载结束（成功或失败），底部栏恢复为可点击的“加载更多”
     */
    public void stopLoadMore() {
        loading = false;
        if (state == STATE_MORE) {
            // In the "no more" state the text is left unchanged.
            footerView.setText(R.string.footer_load_more);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
