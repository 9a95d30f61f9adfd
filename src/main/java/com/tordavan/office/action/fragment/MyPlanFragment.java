/*
 * Pages the user's week-plan summaries into a recycler view, with pull-to-refresh at the top and
 * load-more at the bottom. Refresh and load-more both send getPlanSummaryList under one request
 * tag, and each sends only when isFinishedRequest reports that tag done, so one request of the
 * list is out at a time. pageIndex is the state they share: the senders set it before a request,
 * and responseListener reads it afterwards to decide whether to replace or append planList.
 * onCreate builds the service, initViews binds the views and adapter, and onActivityCreated starts
 * the first load.
 */
package com.tordavan.office.action.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.tordavan.office.action.PlanSummaryShowActivity;
import com.tordavan.office.action.SearchPlanSummaryActivity;
import com.tordavan.office.adapter.PlanListAdapter;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.PlanService;
import com.tordavan.office.ui.AppResources;

import java.util.ArrayList;

public class MyPlanFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Responses carrying any other tag are ignored, and onDestroy cancels by this tag.
	 */
	private final String requestTag = "teacher.tag.network.TAG_MY_PLAN_LIST";
	/**
	 * Starts at 0; a refresh with rows showing sets it to 1, and each load-more adds one.
	 */
	private int pageIndex = 0;
	/**
	 * The adapter is built over this same list, so it is refilled in place and never reassigned.
	 */
	private ArrayList<WeekPlan> planList = new ArrayList<WeekPlan>();
	private PlanListAdapter adapter;
	private TurboRecyclerView recyclerView;
	private PullToRefreshView refreshView;
	private PlanService service;

	private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			if(service.isFinishedRequest(requestTag)) {
				if(!planList.isEmpty()) {
					// With no rows yet pageIndex keeps its value, so a fresh fragment's first
					// request sends page 0.
					pageIndex = 1;
				}
				service.getPlanSummaryList(requestTag, pageIndex, 1);
			} else if(pageIndex > 1) {
				// A load-more is running, so this refresh is dropped and its spinner stopped.
				refreshView.setRefreshing(false);
			}
		}
	};
	
	private cc.solart.turbo.OnLoadingMoreListener loadMoreListener = new cc.solart.turbo.OnLoadingMoreListener() {

		@Override
		public void onLoadingMore() {
			if(service.isFinishedRequest(requestTag)) {
				// Pages 0 and 1 both mean the first page, so the next load-more after either asks
				// for page 2; from 2 it asks for 3.
				if(pageIndex == 0) {
					pageIndex = 1;
				}
				pageIndex++;
				service.getPlanSummaryList(requestTag, pageIndex, 1);
			} else {
				// A refresh is running: the load-more ends, and the next one asks again.
				recyclerView.loadMoreComplete(null);
			}
		}
	};

	private BaseHttpRequest.DefaultResponseListener<WeekPlan> responseListener = new BaseHttpRequest.DefaultResponseListener<WeekPlan>() {

		@Override
		public void onResponseError(Object tag, VolleyError error) {
			if(tag.equals(requestTag)) {
				// A pageIndex of 0 or 1 means a refresh failed, and the pull spinner is the only
				// thing to stop.
				if(pageIndex <= 1) {
					refreshView.setRefreshing(false);
				} else {
					// A failed load-more ends its footer, and the next one asks for the same page.
					pageIndex--;
					recyclerView.loadMoreComplete(null);
				}
				AppResources.showToast(context, error.getMessage());
				// A session timeout also sends the again-login broadcast after the toast.
				VolleyError.ErrorCode errCode = error.getErrorCode();
				if(errCode == VolleyError.ErrorCode.SESSION_TIMEOUT) {
					context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
				}
			}
		}

		@Override
		public void onResponseResultArray(Object tag, ArrayList<WeekPlan> items) {
			if(tag.equals(requestTag)) {
				// The page that was requested decides the mode: 0 or 1 replaces planList, and
				// higher pages append to it.
				boolean isRefresh = pageIndex <= 1;
				int itemCount = items.size();
				if(isRefresh) {
					planList.clear();
				}
				planList.addAll(items);
				// A short page turns load-more off: 7 rows disable it and 10 keep it on; a later
				// refresh with 10 or more rows turns it on again.
				recyclerView.setLoadMoreEnabled(itemCount >= 10);
				if(isRefresh) {
					refreshView.setRefreshing(false);
					adapter.removeData(planList);
					adapter.resetData(planList);
				} else {
					// planList already holds these rows, and item clicks index into it.
					recyclerView.loadMoreComplete(items);
				}
			}
		}
		
	};
	
	private cc.solart.turbo.OnItemClickListener itemClickListener = new cc.solart.turbo.OnItemClickListener() {

		@Override
		public void onItemClick(RecyclerView.ViewHolder holder, int position) {
			// position indexes planList, so this assumes the adapter lists rows in planList order.
			WeekPlan plan = planList.get(position);
	        Intent intent = new Intent(context, PlanSummaryShowActivity.class);
	        intent.putExtra("com.tordavan.office.KEY_ID", plan.id);
	        startActivity(intent);
		}
	};

	@Override
	protected void initViews(View view) {
		refreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
		recyclerView = (TurboRecyclerView) view.findViewById(R.id.turbo_recycler_view);
		LinearLayoutManager layout = new LinearLayoutManager(context);
		layout.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layout);
       
        // Load-more is on from the start; the first response's row count may switch it off.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.addOnLoadingMoreListener(loadMoreListener);
        LayoutInflater inflater = LayoutInflater.from(context);
        View emptyView = inflater.inflate(R.layout.empty_message_layout,
                (ViewGroup) recyclerView.getParent(), false);
        AppCompatTextView emptyTextView = (AppCompatTextView) emptyView.findViewById(R.id.textview);
        emptyTextView.setText(R.string.myplan_empty_message);
        adapter = new PlanListAdapter(context, planList);
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        // The fragment itself is the adapter's click listener; onClick reacts only to the search
        // view id.
        adapter.setOnClickListener(this);
        adapter.addOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        refreshView.setOnRefreshListener(refreshListener);
        // The spinner is turned on by hand because this call does not come from a pull.
        refreshView.setRefreshing(true);
        refreshListener.onRefresh();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.plan_item_search:
				Intent intent = new Intent(context, SearchPlanSummaryActivity.class);
				intent.putExtra("com.tordavan.office.KEY_ID", 1);
				startActivity(intent);
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service and its response listener are set up once here, before onActivityCreated
		// sends the first request.
		service = new PlanService(context);
		service.setOnResponseResultListener(responseListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_plan_layout, null, false);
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
			// A set recyclerView shows that initViews has run, and initViews also set refreshView.
			if(refreshListener != null && recyclerView != null) {
				refreshView.setRefreshing(true);
				refreshListener.onRefresh();
			}
		}
		return super.onOptionsItemSelected(item);
	}


}
