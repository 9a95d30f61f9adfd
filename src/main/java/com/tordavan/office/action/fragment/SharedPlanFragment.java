/*
 * Pages the shared week-plan summaries the same way the user's own plan list does, but under its
 * own request tag and with 62 as the last getPlanSummaryList argument where that list passes 1.
 * Pull-to-refresh and load-more send only when isFinishedRequest reports the tag done. pageIndex
 * is set before each request and tells responseListener whether to replace or append planList.
 * Rows show through PlanSummaryAdapter2 and open the chosen plan by id; there is no search click
 * handler.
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
import com.tordavan.office.adapter.PlanSummaryAdapter2;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.PlanService;
import com.tordavan.office.ui.AppResources;

import java.util.ArrayList;

public class SharedPlanFragment extends BaseFragment {
	
	private final String requestTag = "teacher.tag.network.TAG_MY_SHARED_PLAN";
	/**
	 * Starts at 0; it becomes 1 for a refresh once rows exist, then grows by one for each
	 * load-more page.
	 */
	private int pageIndex = 0;
	private ArrayList<WeekPlan> planList = new ArrayList<WeekPlan>();
	private PlanSummaryAdapter2 adapter;
	private TurboRecyclerView recyclerView;
	private PullToRefreshView refreshView;
	private PlanService service;

	private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			if(service.isFinishedRequest(requestTag)) {
				if(!planList.isEmpty()) {
					// An empty list keeps pageIndex, so the first load sends page 0 and later
					// refreshes send page 1.
					pageIndex = 1;
				}
				service.getPlanSummaryList(requestTag, pageIndex, 62);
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
				// 0 is lifted to 1 first, so the page after a first load is 2: for example 0 goes
				// to 2 and 2 goes to 3.
				if(pageIndex == 0) {
					pageIndex = 1;
				}
				pageIndex++;
				service.getPlanSummaryList(requestTag, pageIndex, 62);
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
				// At 1 or below the failed request was a refresh, so only the spinner stops.
				if(pageIndex <= 1) {
					refreshView.setRefreshing(false);
				} else {
					// A failed load-more ends its footer, and the next one asks for the same page.
					pageIndex--;
					recyclerView.loadMoreComplete(null);
				}
				// Each error of this tag shows its message as a toast.
				AppResources.showToast(context, error.getMessage());
				VolleyError.ErrorCode errCode = error.getErrorCode();
				if(errCode == VolleyError.ErrorCode.SESSION_TIMEOUT) {
					context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
				}
			}
		}

		@Override
		public void onResponseResultArray(Object tag, ArrayList<WeekPlan> items) {
			if(tag.equals(requestTag)) {
				// A refresh or first load clears planList before adding; load-more pages are
				// appended.
				boolean isRefresh = pageIndex <= 1;
				int itemCount = items.size();
				if(isRefresh) {
					planList.clear();
				}
				planList.addAll(items);
				// Load-more stays on only after a page of 10 or more rows; for example 4 rows end
				// it until a refresh returns a full page.
				recyclerView.setLoadMoreEnabled(itemCount >= 10);
				if(isRefresh) {
					refreshView.setRefreshing(false);
					// The adapter gets the same planList object it was built over.
					adapter.removeData(planList);
					adapter.resetData(planList);
				} else {
					recyclerView.loadMoreComplete(items);
				}
			}
		}
		
	};
	
	private cc.solart.turbo.OnItemClickListener itemClickListener = new cc.solart.turbo.OnItemClickListener() {
		
		@Override
		public void onItemClick(RecyclerView.ViewHolder holder, int position) {
			// planList order must match adapter position.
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
       
        // Load-more is enabled up front; the first response may disable it.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.addOnLoadingMoreListener(loadMoreListener);
        LayoutInflater inflater = LayoutInflater.from(context);
        View emptyView = inflater.inflate(R.layout.empty_message_layout,
                (ViewGroup) recyclerView.getParent(), false);
        AppCompatTextView emptyTextView = (AppCompatTextView) emptyView.findViewById(R.id.textview);
        emptyTextView.setText(R.string.myplan_empty_message);
        adapter = new PlanSummaryAdapter2(context, planList);
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        adapter.addOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        refreshView.setOnRefreshListener(refreshListener);
        refreshView.setRefreshing(true);
        // This shows the spinner and sends the first request directly, as a pull would.
        refreshListener.onRefresh();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is created before onActivityCreated, whose first refresh calls it.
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
		// Drops any request still pending for this tag.
		service.cancelRequest(requestTag);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.actionbar_item_refresh) {
			// recyclerView is set only by initViews, which also sets refreshView.
			if(refreshListener != null && recyclerView != null) {
				refreshView.setRefreshing(true);
				refreshListener.onRefresh();
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
