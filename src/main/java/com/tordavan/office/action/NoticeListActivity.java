/*
 * Shows a paged list of notices in a pull-to-refresh RecyclerView whose adapter shares the notices
 * list. currentPage drives paging: refresh resets it to 1 and load-more increments it. loadNotices
 * sends the current page and, on result, replaces the list for page 1 or appends for later pages.
 * Tapping an item opens NoticeShowActivity with the notice id. onCreate uses refreshView, so
 * setupViews must have set it first.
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
import com.tordavan.office.service.BaseHttpRequest.DefaultResponseListener;
import com.tordavan.office.service.NoticeService;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.ui.AppResources;

import java.util.ArrayList;

public class NoticeListActivity extends BaseActivity {

	private PullToRefreshView refreshView;
	private TurboRecyclerView recyclerView;
	private NoticeListAdapter noticeAdapter;
	private NoticeService noticeService;
	
	/**
	 * Pages are numbered from 1.
	 */
	private int currentPage = 1;
	/**
	 * The adapter receives this same list instance in setupViews, so clear and addAll here change
	 * the data it displays.
	 */
	private final ArrayList<Article> notices = new ArrayList<Article>();
	
	private final String noticeListTag = "teacher.tag.network.TAG_NOTICE_LIST";
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(RecyclerView.ViewHolder itemHolder, int position) {
			Article notice = notices.get(position);
			Intent showIntent = new Intent(NoticeListActivity.this, NoticeShowActivity.class);
			
			showIntent.putExtra("com.tordavan.office.KEY_ID", notice.id);
			showIntent.putExtra("com.tordavan.office.KEY_TYPE", 1);
			startActivity(showIntent);
		}
	};
	
	private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// On an empty list the page is left alone; on first launch it is already 1.
			if (!notices.isEmpty()) {
				currentPage = 1;
			}

			loadNotices();
		}
	};

	private OnLoadingMoreListener loadMoreListener = new OnLoadingMoreListener() {
		@Override
		public void onLoadingMore() {
			// The page advances before the request and is rolled back if the request fails.
			currentPage++;
			loadNotices();
		}
	};

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.notice_list_layout);
		ActivityStack.addActivity(this);
		this.noticeService = new NoticeService(this);
		this.refreshView.setOnRefreshListener(refreshListener);
		//在设置回调函数以后才开始刷新，此时已经设置好回调函数
		this.refreshView.setRefreshing(true);
		this.refreshListener.onRefresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more_actionbars, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionbar_item_refresh:
			// Goes through the same path as a pull gesture: the spinner is shown and page 1 is
			// reloaded.
			this.refreshView.setRefreshing(true);
			this.refreshListener.onRefresh();
			break;
		case R.id.actionbar_item_mypublish:
			Intent intent = new Intent(NoticeListActivity.this, MyPublishNoticeActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void setupViews() {
		this.refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		this.recyclerView = (TurboRecyclerView) findViewById(R.id.turbo_recycler_view);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);//设置排列方式为垂直
		//设置布局
		this.recyclerView.setLayoutManager(manager);
		//设置加载更多的回调函数
		this.recyclerView.addOnLoadingMoreListener(loadMoreListener);
		
		// Inflated against the recycler's parent only for layout params; the adapter shows it when
		// there are no notices.
		View empty = getLayoutInflater().inflate(R.layout.empty_message_layout, 
				(ViewGroup)this.recyclerView.getParent(), false);
		AppCompatTextView msg = (AppCompatTextView) empty.findViewById(R.id.textview);
		msg.setText(R.string.empty_notice_list_message);
		this.noticeAdapter = new NoticeListAdapter(this, notices);
		this.noticeAdapter.setEmptyView(empty);
		this.noticeAdapter.addOnItemClickListener(itemClickListener);
		this.recyclerView.setAdapter(noticeAdapter);
	}
	
	private void loadNotices() {
		// The listener is set again before every request, and its callbacks read currentPage when
		// the response arrives.
		this.noticeService.setOnResponseResultListener(new DefaultResponseListener<Article>() {
			@Override
			public void onResponseError(Object tag, VolleyError error) {
				if (tag.equals(noticeListTag)) {
					// The refresh spinner belongs to page 1 only; a failed load-more rolls its page
					// back and ends the list's loading state.
					if (currentPage == 1) {
						refreshView.setRefreshing(false);
					} else {
						currentPage--;
						recyclerView.loadMoreComplete(null);
					}
					AppResources.showToast(getApplicationContext(), error.getMessage());
					if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
						Intent loginActionIntent = new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN");
						sendBroadcast(loginActionIntent);
					}
				}
			}
			
			@Override
			public void onResponseResultArray(Object tag, ArrayList<Article> newNotices) {
				if (tag.equals(noticeListTag)) {
					// Any page of 1 or below replaces the list. Example: page 1 returning 7
					// notices clears the list, adds 7 and turns load-more off.
					boolean clear = currentPage <= 1;
					int size = newNotices.size();
					if (clear) {notices.clear();}
					notices.addAll(newNotices);
					
					// A page with fewer than 10 items is taken as the last one. For example, page
					// 3 with 10 items keeps load-more on, and page 4 with 4 items is appended and
					// turns it off.
					recyclerView.setLoadMoreEnabled(size >= 10);
					if (clear) {
						refreshView.setRefreshing(false);
						// Both calls receive the list that has already been refilled above.
						noticeAdapter.removeData(notices); //刷新前先删除数据
						noticeAdapter.resetData(notices);//刷新后，添加重新获得数据
					} else {
						// Only the new page's items are passed, for the recycler to append after
						// the existing ones.
						recyclerView.loadMoreComplete(newNotices);
					}
				}
			}
		});
		this.noticeService.getNoticeLists(noticeListTag, currentPage);
	}
}
