/*
 * Pages through the notices the current user published, fetched from NoticeService by page number.
 * Pull-to-refresh and the refresh action reload from page 1, and the recycler view's load-more
 * asks for the next page; both go through loadNotices, which registers a new response listener and
 * requests pageIndex. Page 1 results replace the shared notices list and reset the adapter, later
 * pages are appended and passed to loadMoreComplete, and load-more stays enabled only while a page
 * returns at least 10 items. Tapping a notice opens ShowAdminActivity with its id and type 1, and
 * the pending request is cancelled on destroy.
 */
package com.tordavan.office.action;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cc.solart.turbo.TurboRecyclerView;
import cc.solart.turbo.OnItemClickListener;
import cc.solart.turbo.OnLoadingMoreListener;

import com.android.volley.VolleyError;
import com.yalantis.phoenix.PullToRefreshView;
import com.tordavan.office.R;
import com.tordavan.office.adapter.NoticeListAdapter;
import com.tordavan.office.entity.Article;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.NoticeService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;

import java.util.ArrayList;

/**
 * @ClassName: MyPublishNoticeActivity
 * @Description: 我的通知公告(我发布的通知公告)
 */
public class MyPublishNoticeActivity extends BaseActivity {

    private final String requestTag = "teacher.tag.network.TAG_MY_PUBLISH_NOTICE_LIST";
    /**
     * Page 1 is used for the first load and for refreshes; it counts as a reload below.
     */
    private int pageIndex = 1;

    private NoticeService notifyService;
    /**
     * The adapter is built on this same list and the click listener reads it by row position, so
     * it is only cleared and appended in place.
     */
    private final ArrayList<Article> notices = new ArrayList<Article>();
    private NoticeListAdapter noticeAdapter;

    private PullToRefreshView refreshView;
    private TurboRecyclerView recyclerView;

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
            Article notice = notices.get(position);
            Intent noticeIntent = new Intent(MyPublishNoticeActivity.this, ShowAdminActivity.class);
            noticeIntent.putExtra("com.tordavan.office.KEY_ID", notice.id);
            noticeIntent.putExtra("com.tordavan.office.KEY_TYPE", 1);
            startActivity(noticeIntent);
        }
    };

    private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // While the list is still empty, pageIndex is left as it is.
            if (!notices.isEmpty()) {
                pageIndex = 1;
            }
            loadNotices();
        }
    };

    private OnLoadingMoreListener loadMoreListener = new OnLoadingMoreListener() {
        @Override
        public void onLoadingMore() {
            // The page number moves forward before the request; a failure moves it back, and a
            // success leaves it there for the next load-more.
            pageIndex += 1;
            loadNotices();
        }
    };

    private void loadNotices() {
        // Each call replaces the previous listener, and pageIndex is read when the response
        // arrives rather than when the request was sent.
        notifyService.setOnResponseResultListener(
                new BaseHttpRequest.DefaultResponseListener<Article>() {
                    @Override
                    public void onResponseError(Object tag, VolleyError volleyError) {
                        if (tag.equals(requestTag)) {
                            // A pageIndex of 1 means a reload, so only the refresh spinner has to
                            // stop.
                            if (pageIndex == 1) {
                                refreshView.setRefreshing(false);
                            } else {
                                // A failed load-more is asked for again by the next one.
                                pageIndex -= 1;
                                recyclerView.loadMoreComplete(null);
                            }
                            AppResources.showToast(getApplicationContext(), volleyError.getMessage());
                            if (volleyError.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                                sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
                            }
                        }
                    }

                    @Override
                    public void onResponseResultArray(Object tag, ArrayList<Article> articles) {
                        if (tag.equals(requestTag)) {
                            // Page 1 replaces the list, and any later page is appended.
                            final boolean firstPage = pageIndex <= 1;
                            final int requestSize = articles.size();
                            if(firstPage) {
                                notices.clear();
                            }
                            notices.addAll(articles);

                            // A short page ends paging: 10 items keep load-more on while 7 turn it
                            // off, since fewer than 10 is taken as the last page.
                            recyclerView.setLoadMoreEnabled(requestSize >= 10);
                            if(firstPage) {
                                refreshView.setRefreshing(false);

                                // The adapter is reset from the same list it already holds, after
                                // the clear and addAll above.
                                noticeAdapter.removeData(notices);
                                noticeAdapter.resetData(notices);
                            } else {
                                // Later pages pass just that page's items to loadMoreComplete,
                                // while a failed one passes null.
                                recyclerView.loadMoreComplete(articles);
                            }
                        }
                    }
                });
        notifyService.getAllMyNotifyDatas(requestTag, pageIndex);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.notice_show_mypublish_layout);
        ActivityStack.addActivity(this);

        getSupportActionBar().setSubtitle(R.string.navigation_notifi_annou);

        notifyService = new NoticeService(this);

        // refreshView is only set in setupViews, so that must run first; the first load calls the
        // listener directly, and because notices is still empty it asks for page 1.
        refreshView.setOnRefreshListener(refreshListener);
        refreshView.setRefreshing(true);
        refreshListener.onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_refresh_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any page request with this screen's tag that is still pending when the screen
        // goes away.
        notifyService.cancelRequest(requestTag);
        ActivityStack.removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_item_refresh:
                refreshView.setRefreshing(true);
                refreshListener.onRefresh();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        recyclerView = (TurboRecyclerView) findViewById(R.id.turbo_recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnLoadingMoreListener(loadMoreListener);

        View emptyView = getLayoutInflater().inflate(R.layout.empty_message_layout, (ViewGroup) recyclerView.getParent(), false);
        ((AppCompatTextView) emptyView.findViewById(R.id.textview)).setText(R.string.empty_notice_list_message);
        noticeAdapter = new NoticeListAdapter(this, notices);
        noticeAdapter.setEmptyView(emptyView);
        noticeAdapter.addOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(noticeAdapter);
    }
}
