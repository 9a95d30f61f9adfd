/*
 * Shows the user's own attendance requests as a paged list with pull-to-refresh and load-more,
 * opens a detail screen on tap, and offers new-leave and new-official entries in the action bar.
 * Pull-to-refresh, load-more and the menu refresh all lead to loadLeaveList, which sends pageIndex
 * and sets a callback that reads pageIndex again when the reply arrives. pageIndex is the shared
 * state: at 0 or 1 the reply replaces the list, and at 2 or more it is appended. The service is
 * built in onCreate and the views in initViews, and both exist before onResume starts a load.
 */
package com.tordavan.office.action.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cc.solart.turbo.OnItemClickListener;
import cc.solart.turbo.OnLoadingMoreListener;
import cc.solart.turbo.TurboRecyclerView;

import com.android.volley.VolleyError;
import com.yalantis.phoenix.PullToRefreshView;
import com.tordavan.office.R;
import com.tordavan.office.action.LeaveShowActivity;
import com.tordavan.office.action.NewLeaveActivity;
import com.tordavan.office.action.NewOfficialActivity;
import com.tordavan.office.action.OfficialShowActivity;
import com.tordavan.office.adapter.MyCheckAdapter;
import com.tordavan.office.entity.AttendanceRequest;
import com.tordavan.office.service.AttendanceService;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.ui.AppResources;

import java.util.ArrayList;

public class LeaveListFragment extends BaseFragment {
	/**
	 * Both listeners check this tag before sending, the callbacks filter replies by it, and
	 * onDestroy cancels by it.
	 */
	private final String requestTag = "teacher.tag.network.TAG_MY_LEAVE_LIST";
	private PullToRefreshView refreshLayout;
	private TurboRecyclerView recyclerView;
	private MyCheckAdapter leaveAdapter;
	private AttendanceService leaveService;
	/**
	 * Starts at 0 before any data, is 1 on later refreshes, and is 2 or more for load-more pages.
	 */
	private int pageIndex = 0;
	/**
	 * Shared with the adapter, so a click position indexes straight into it.
	 */
	private ArrayList<AttendanceRequest> leaveList = new ArrayList<AttendanceRequest>();
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(RecyclerView.ViewHolder holder, int position) {
			AttendanceRequest leave = leaveList.get(position);
			Intent intent = new Intent();
			intent.putExtra("com.tordavan.office.KEY_ID", leave.id);
			// A kind of "1" opens LeaveShowActivity, and every other kind opens
			// OfficialShowActivity, both with the same id extra.
			if (leave.kind.equals("1")) {
				intent.setClass(context, LeaveShowActivity.class);
			} else {
				intent.setClass(context, OfficialShowActivity.class);
			}
			startActivity(intent);
		}
	};
	private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The first load sends page 0. Once items exist, a refresh sends page 1. Only one
			// request of this list runs at a time; a refresh dropped during a load-more stops its
			// spinner.
			if (leaveService.isFinishedRequest(requestTag)) {
				if (!leaveList.isEmpty()) {
					pageIndex = 1;
				}
				loadLeaveList();
			} else if (pageIndex > 1) {
				refreshLayout.setRefreshing(false);
			}
		}
	};
	private OnLoadingMoreListener loadMoreListener = new OnLoadingMoreListener() {
		@Override
		public void onLoadingMore() {
			// From 0 or 1 the next request is page 2. While a refresh runs the load-more ends,
			// and the next one asks again.
			if (leaveService.isFinishedRequest(requestTag)) {
				if (pageIndex == 0)
					pageIndex = 1;
				pageIndex++;
				loadLeaveList();
			} else {
				recyclerView.loadMoreComplete(null);
			}
		}
	};

	@Override
	protected void initViews(View view) {
		refreshLayout = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
		recyclerView = (TurboRecyclerView) view.findViewById(R.id.turbo_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// Turned on at the start; each reply turns it off again if its page comes back short.
		recyclerView.setLoadMoreEnabled(true);
		recyclerView.addOnLoadingMoreListener(loadMoreListener);
		// Inflated with the recycler's parent so layout params resolve, but not attached; it is
		// then given to the adapter as its empty view.
		View mEmptyView = LayoutInflater.from(context).inflate(R.layout.empty_message_layout, (ViewGroup)recyclerView.getParent(), false);
		((AppCompatTextView)mEmptyView.findViewById(R.id.textview)).setText(R.string.notcheck_empty_message);
		leaveAdapter = new MyCheckAdapter(context, leaveList);
		leaveAdapter.setEmptyView(mEmptyView);
		recyclerView.setAdapter(leaveAdapter);
		leaveAdapter.addOnItemClickListener(itemClickListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Attached here because refreshLayout only exists after initViews; the first load waits
		// for onResume.
		refreshLayout.setOnRefreshListener(refreshListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		leaveService = new AttendanceService(context);  
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_myleave_actionbars, menu);
	}
	
	@SuppressWarnings("unchecked")
	private void loadLeaveList() {
		// A new listener is set before each request. Its callbacks read pageIndex only when the
		// reply arrives, so both listeners change pageIndex only after isFinishedRequest.
		leaveService.setOnResponseResultListener(new BaseHttpRequest.DefaultResponseListener<AttendanceRequest>() {
			@Override
			public void onResponseError(Object tag, VolleyError error) {
				if (tag.equals(requestTag)) {
					// A failed first load or refresh only stops the spinner, and the current list
					// stays.
					if (pageIndex <= 1) {
						refreshLayout.setRefreshing(false);
					} else {
						// A failed load-more ends its footer, and the next one asks for the same page.
						pageIndex--;
						recyclerView.loadMoreComplete(null);
					}
					AppResources.showToast(context, error.getMessage());
					// A session timeout also sends the relogin broadcast, after the toast.
					if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
						context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
					}
				}
			}

			@Override
			public void onResponseResultArray(Object tag, ArrayList<AttendanceRequest> data) {
				if (tag.equals(requestTag)) {
					// Uses the same split as the request: pages 0 and 1 replace the list, and
					// later pages append to it.
					boolean isRefresh = pageIndex <= 1;
					int resultLen = data.size();
					if (isRefresh) {
						leaveList.clear();
					}
					leaveList.addAll(data);
					// A page of 10 or more items keeps load-more on, while fewer marks the last
					// page; for example, a refresh that returns 7 items turns it off.
					recyclerView.setLoadMoreEnabled(resultLen >= 10);
					if (isRefresh) {
						refreshLayout.setRefreshing(false);
						leaveAdapter.removeData(leaveList);
						leaveAdapter.resetData(leaveList);
					} else {
						// Only the new page goes to the footer completion, because leaveList
						// already holds it.
						recyclerView.loadMoreComplete(data);
					}
				}
			}
		});
		leaveService.getMyCheckList(requestTag, true, pageIndex);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionbar_item_refresh:
			if (refreshListener != null && recyclerView != null) {
				refreshLayout.setRefreshing(true);
				refreshListener.onRefresh();
			}
			break;
		case R.id.actionbar_menu_item_addleave:
			startActivity(new Intent(context, NewLeaveActivity.class));
			break;
		case R.id.actionbar_menu_item_addofficial:
			startActivity(new Intent(context, NewOfficialActivity.class));
			break;
		}
		// Every case, handled or not, returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mycheck_list_layout, container, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any request still pending under this tag.
		leaveService.cancelRequest(requestTag);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a detail or new-request screen reloads the
		// list. Once items exist, the reload asks for page 1.
		refreshLayout.setRefreshing(true);
		refreshListener.onRefresh();
	}
}
