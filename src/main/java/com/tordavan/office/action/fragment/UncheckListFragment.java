/*
 * Lists attendance requests awaiting approval, paged with pull-to-refresh and load-more on one
 * request tag like the plan lists. Unlike those lists, each send goes through loadData, which
 * attaches a fresh response listener to the service and then calls getMyCheckList with the current
 * pageIndex, so callers must set pageIndex first. No load starts in onActivityCreated; instead
 * onResume shows the spinner and refreshes on every resume. Tapping a row opens a two-choice
 * dialog, and the choice together with the row's kind picks the activity to start.
 */
package com.tordavan.office.action.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cc.solart.turbo.TurboRecyclerView;

import com.android.volley.VolleyError;
import com.yalantis.phoenix.PullToRefreshView;
import com.tordavan.office.R;
import com.tordavan.office.action.LeaveShowActivity;
import com.tordavan.office.action.OfficialShowActivity;
import com.tordavan.office.action.UnCheckLeaveShowActivity;
import com.tordavan.office.action.UnCheckOfficialShowActivity;
import com.tordavan.office.adapter.MyCheckAdapter;
import com.tordavan.office.entity.AttendanceRequest;
import com.tordavan.office.service.AttendanceService;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.view.SpinnerDialogFragment;

import java.util.ArrayList;

/**
 * 待审批的考勤申请列表Fragment
 */
public class UncheckListFragment extends BaseFragment {
	
	/**
	 * Starts at 0; a refresh with rows showing sets it to 1, and load-more pages run from 2 up;
	 * both response handlers read it.
	 */
	private int pageIndex = 0;
	private ArrayList<AttendanceRequest> checkList = new ArrayList<AttendanceRequest>();
	private TurboRecyclerView recyclerView;
	private PullToRefreshView refreshView;
	
	private final String requestTag = "teacher.tag.network.TAG_UNCHECK_LIST";
	
	private MyCheckAdapter adapter;
	
	private AttendanceService service;
	
	/**
	 * The listener is replaced on every call, but each copy reads the same fields, so only the
	 * current pageIndex matters.
	 */
	private void loadData() {
		service.setOnResponseResultListener(new BaseHttpRequest.DefaultResponseListener<AttendanceRequest>() {

			@Override
			public void onResponseError(Object tag, VolleyError error) {
				if(tag.equals(requestTag)) {
					// A failed refresh only stops the pull spinner.
					if(pageIndex <= 1) {
						refreshView.setRefreshing(false);
					} else {
						// A failed load-more ends its footer, and the next one asks for the same page.
						pageIndex--;
						recyclerView.loadMoreComplete(null);
					}
					AppResources.showToast(context, error.getMessage());
					VolleyError.ErrorCode errCode = error.getErrorCode();
					if(errCode == VolleyError.ErrorCode.SESSION_TIMEOUT) {
						context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
					}
				}
			}

			@Override
			public void onResponseResultArray(Object tag, ArrayList<AttendanceRequest> items) {
				if(tag.equals(requestTag)) {
					// Page 0 or 1 replaces checkList, and a higher page is appended to it.
					boolean isRefresh = pageIndex <= 1;
					int itemCount = items.size();
					if(isRefresh) {
						checkList.clear();
					}
					checkList.addAll(items);
					// A page under 10 rows ends load-more: 9 rows stop it and 10 keep it on.
					recyclerView.setLoadMoreEnabled(itemCount >= 10);
					if(isRefresh) {
						refreshView.setRefreshing(false);
						adapter.removeData(checkList);
						adapter.resetData(checkList);
					} else {
						recyclerView.loadMoreComplete(items);
					}
				}
			}
			
		});
		// Sends with pageIndex as its callers left it.
		service.getMyCheckList(requestTag, false, pageIndex);
	}
	
	private cc.solart.turbo.OnItemClickListener itemClickListener = new cc.solart.turbo.OnItemClickListener() {
		
		// Any earlier dialog under the same tag is removed in the same transaction, so only one
		// shows at a time; the back stack entry lets Back pop the new one.
		private SpinnerDialogFragment showSpinner(String[] spinnerArgs) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			Fragment pre = getChildFragmentManager().findFragmentByTag("spinner.dialog");
			if(pre != null) {
				ft.remove(pre);
			}
			ft.addToBackStack(null);
			
			SpinnerDialogFragment spinner = SpinnerDialogFragment.newInstance(spinnerArgs);
			spinner.setTitle("操作选择");
			spinner.show(ft, "spinner.dialog");
			return spinner;
		}
		
		@Override
		public void onItemClick(RecyclerView.ViewHolder holder, int position) {
			// item is final so the dialog callback below can use the tapped row.
			final AttendanceRequest item = checkList.get(position);
			String[] spinnerArgs = getResources().getStringArray(R.array.check_selects);
			showSpinner(spinnerArgs).setOnSpinnerDialogClickListener(new SpinnerDialogFragment.OnSpinnerClickListener() {
				
				@Override
				public void onSpinnerClick(CharSequence[] selectTexts, int which) {
					Intent intent = new Intent();
					intent.putExtra("com.tordavan.office.KEY_ID", item.id);
					// Both choices pass the row id and IS_UNCHECK set to true.
					intent.putExtra("IS_UNCHECK", true);
					// Choice 0 opens the UnCheck screens and choice 1 the plain show screens;
					// within each, kind "1" picks the leave screen and any other kind the official
					// one.
					switch (which) {
						case 0:
							if(item.kind.equals("1")) {
								intent.setClass(context, UnCheckLeaveShowActivity.class);
							} else {
								intent.setClass(context, UnCheckOfficialShowActivity.class);
							}
							break;
						case 1:
							if(item.kind.equals("1")) {
								intent.setClass(context, LeaveShowActivity.class);
							} else {
								intent.setClass(context, OfficialShowActivity.class);
							}
							break;
					}
					startActivity(intent);
				}
			});
		}
	};

	private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Only one request of this list runs at a time, as in the plan lists; a refresh
			// dropped during a load-more stops its spinner.
			if(service.isFinishedRequest(requestTag)) {
				// An empty list keeps pageIndex, so the first load after creation sends page 0.
				if(!checkList.isEmpty()) {
					pageIndex = 1;
				}
				loadData();
			} else if(pageIndex > 1) {
				refreshView.setRefreshing(false);
			}
		}
	};
	
	private cc.solart.turbo.OnLoadingMoreListener loadMoreListener = new cc.solart.turbo.OnLoadingMoreListener() {
		
		@Override
		public void onLoadingMore() {
			// From 0 or 1 the next request is page 2, as in the plan lists. While a refresh runs
			// the load-more ends, and the next one asks again.
			if(service.isFinishedRequest(requestTag)) {
				if(pageIndex == 0) {
					pageIndex = 1;
				}
				pageIndex++;
				loadData();
			} else {
				recyclerView.loadMoreComplete(null);
			}
		}
	};
	
	@Override
	protected void initViews(View view) {
		refreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
		recyclerView = (TurboRecyclerView) view.findViewById(R.id.turbo_recycler_view);
		LinearLayoutManager linearManager = new LinearLayoutManager(context);
		linearManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearManager);
		// Load-more is not switched on here; the first response's row count sets it.
		recyclerView.addOnLoadingMoreListener(loadMoreListener);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The empty view is not attached to a parent; the adapter takes it as its empty view.
		View emptyView = inflater.inflate(R.layout.empty_message_layout, (ViewGroup)recyclerView.getParent(), false);
		AppCompatTextView emptyTextView = (AppCompatTextView) emptyView.findViewById(R.id.textview);
		emptyTextView.setText(R.string.notcheck_empty_message);
		adapter = new MyCheckAdapter(context, checkList);
		adapter.setEmptyView(emptyView);
		recyclerView.setAdapter(adapter);
		adapter.addOnItemClickListener(itemClickListener);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the listener is attached here; the first load comes from onResume.
        refreshView.setOnRefreshListener(refreshListener);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No response listener is set yet; loadData sets one before each request.
		service = new AttendanceService(context);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mycheck_list_layout, container, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any request still out under this list's tag.
		service.cancelRequest(requestTag);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.actionbar_item_refresh) {
			if(refreshListener != null && recyclerView != null) {
				refreshView.setRefreshing(true);
				refreshListener.onRefresh();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, including a return from an activity a row opened, so the list
		// is fetched again; with rows present, that refresh asks for page 1.
		refreshView.setRefreshing(true);
		refreshListener.onRefresh();
	}
}
