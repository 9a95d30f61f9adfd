/*
 * Shows a paged list of WeekPlan items from PlanService with pull-to-refresh and load-more, opens
 * PlanSummaryShowActivity on tap, and offers a search entry. One callback, set on the service in
 * onCreate, handles every reply for this tag. pageIndex drives the flow: 0 on the first load, 1 on
 * later refreshes, and 2 or more for pages that load-more appends. The callback checks pageIndex
 * to decide whether to replace or append. The first load starts once, in onActivityCreated, and is
 * not repeated on resume.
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

import cc.solart.turbo.OnItemClickListener;
import cc.solart.turbo.OnLoadingMoreListener;
import cc.solart.turbo.TurboRecyclerView;

import com.android.volley.VolleyError;
import com.yalantis.phoenix.PullToRefreshView;
import com.tordavan.office.R;
import com.tordavan.office.action.PlanSummaryShowActivity;
import com.tordavan.office.action.SearchPlanSummaryActivity;
import com.tordavan.office.adapter.MyAttentionAdapter;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.PlanService;
import com.tordavan.office.ui.AppResources;

import java.util.ArrayList;

//我关注的
public class PlanSummaryFragment2 extends BaseFragment implements View.OnClickListener {
	/**
	 * Both listeners check this tag before sending, the callback filters by it, and onDestroy
	 * cancels by it.
	 */
	private final String requestTag = "teacher.tag.network.TAG_MY_ATTENTION";
	private PullToRefreshView refreshLayout;
	private TurboRecyclerView recyclerView;
	private MyAttentionAdapter planAdapter;
	private ArrayList<WeekPlan> planList = new ArrayList<WeekPlan>();
	private PlanService planService;
	private int pageIndex = 0;
	private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Sends only when no request under this tag is pending. The very first load asks for
			// page 0, and once items exist a refresh asks for page 1.
			if (planService.isFinishedRequest(requestTag)) {
				if (!planList.isEmpty()) {
					pageIndex = 1;
				}
				// The 7 is passed as given; onClick sends the same value to the search screen.
				planService.getPlanSummaryList(requestTag, pageIndex, 7);
			} else if (pageIndex > 1) {
				// A load-more is running, so this refresh is dropped and its spinner stopped.
				refreshLayout.setRefreshing(false);
			}
		}
	};
	private OnLoadingMoreListener loadMoreListener = new OnLoadingMoreListener() {
		@Override
		public void onLoadingMore() {
			if (planService.isFinishedRequest(requestTag)) {
				// From page 0 or 1 the next request is page 2, so after the first load pageIndex
				// goes 0 → 1 → 2.
				if (pageIndex == 0) {
					pageIndex = 1;
				}
				pageIndex++;
				planService.getPlanSummaryList(requestTag, pageIndex, 7);
			} else {
				// A refresh is running: the load-more ends, and the next one asks again.
				recyclerView.loadMoreComplete(null);
			}
		}
	};
	/**
	 * Reads pageIndex when a reply arrives. That value matches the request because both listeners
	 * change pageIndex only when nothing is pending.
	 */
	private BaseHttpRequest.DefaultResponseListener<WeekPlan>  responseCallback = new BaseHttpRequest.DefaultResponseListener<WeekPlan>() {

		@Override
		public void onResponseError(Object tag, VolleyError error) {
			if (tag.equals(requestTag)) {
				if (pageIndex <= 1) {
					refreshLayout.setRefreshing(false);
				} else {
					// A failed load-more ends its footer, and the next one asks for the same page.
					pageIndex--;
					recyclerView.loadMoreComplete(null);
				}
				AppResources.showToast(context, error.getMessage());
				if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
					context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
				}
			}
		}

		@Override
		public void onResponseResultArray(Object tag, ArrayList<WeekPlan> data) {
			if (tag.equals(requestTag)) {
				boolean isRefresh = pageIndex <= 1;
				int resultLen = data.size();
				if (isRefresh) {
					planList.clear();
				}
				planList.addAll(data);
				// A page of fewer than 10 items turns load-more off, and a full refresh turns it
				// back on.
				recyclerView.setLoadMoreEnabled(resultLen >= 10);
				if (isRefresh) {
					refreshLayout.setRefreshing(false);
					planAdapter.removeData(planList);
					planAdapter.resetData(planList);
				} else {
					// Only this page goes to the footer completion, because planList already holds
					// it.
					recyclerView.loadMoreComplete(data);
				}
			}
		}
	};
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(RecyclerView.ViewHolder holder, int position) {
			// position indexes planList, the same list the adapter was built on.
			WeekPlan plan = planList.get(position);
			Intent intent = new Intent(context, PlanSummaryShowActivity.class);
			intent.putExtra("com.tordavan.office.KEY_ID", plan.id);
			startActivity(intent);
		}
	};
	
	@Override
	protected void initViews(View view) {
		refreshLayout = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
		recyclerView = (TurboRecyclerView) view.findViewById(R.id.turbo_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setLoadMoreEnabled(true);
		recyclerView.addOnLoadingMoreListener(loadMoreListener);
		View mEmptyView = LayoutInflater.from(context).inflate(R.layout.empty_message_layout, (ViewGroup)recyclerView.getParent(), false);
		((AppCompatTextView)mEmptyView.findViewById(R.id.textview)).setText(R.string.myattention_empty_message);
		planAdapter = new MyAttentionAdapter(context, planList);
		planAdapter.setEmptyView(mEmptyView);
		recyclerView.setAdapter(planAdapter);
		// The fragment receives the adapter's view clicks; onClick acts only on the search item
		// id.
		planAdapter.setOnClickListener(this);
		planAdapter.addOnItemClickListener(itemClickListener);
	}

	/**
	 * The listener is attached and the first load started here, which requires the views from
	 * initViews to exist.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setRefreshing(true);
		refreshListener.onRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plan_item_search:
			Intent intent = new Intent(context,SearchPlanSummaryActivity.class);
			// The extra carries the same 7 that getPlanSummaryList receives.
			intent.putExtra("com.tordavan.office.KEY_ID", 7);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		planService = new PlanService(context);  
		// Set before initViews and onActivityCreated, so the first reply already has its handler.
		planService.setOnResponseResultListener(responseCallback);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionbar_item_refresh:
			if (refreshListener != null && recyclerView != null) {
				// Shows the spinner and takes the pull-to-refresh path, so a pending request still
				// blocks a new one.
				refreshLayout.setRefreshing(true);
				refreshListener.onRefresh();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_plan_layout, null, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any request still pending under this tag.
		planService.cancelRequest(requestTag);
	}
}
