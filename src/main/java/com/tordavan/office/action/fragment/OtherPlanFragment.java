/*
 * Lists other teachers' week plans and summaries with pull-to-refresh and paged load-more, and
 * opens a plan or the search screen on tap. Refresh and load-more both request through one
 * PlanService under the same tag, so isFinishedRequest(tag) lets only one of them run at a time.
 * pageIndex records the page the running or last request asked for. From it, responseListener
 * decides whether a result replaces planList (page 1 or less) or is appended to it; the adapter is
 * built on planList. onActivityCreated starts the first load, and onDestroy cancels any request
 * still running.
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
import com.tordavan.office.adapter.OthersPlanAdapter;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.PlanService;
import com.tordavan.office.ui.AppResources;

import java.util.ArrayList;

/**
 * @Description:  其他老师的计划与总结列表
 */
public class OtherPlanFragment extends BaseFragment implements View.OnClickListener{
	private PullToRefreshView pullToRefresh;
	private TurboRecyclerView recyclerView;
	private OthersPlanAdapter adapter;
	
	private PlanService planService;
	/**
	 * Stays 0 until a refresh runs with data already shown. The first load asks for page 0, and
	 * later refreshes ask for page 1.
	 */
	private int pageIndex = 0;
	private ArrayList<WeekPlan> planList = new ArrayList<WeekPlan>();
	private final String tag = "teacher.tag.network.TAG_OTHER_PLAN";
	
	@Override
	protected void initViews(View view) {
		pullToRefresh = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
		recyclerView = (TurboRecyclerView) view.findViewById(R.id.turbo_recycler_view);
		LinearLayoutManager llm = new LinearLayoutManager(context);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		recyclerView.setLoadMoreEnabled(true);
		recyclerView.addOnLoadingMoreListener(loadMoreListener);
		
		//设置Empty View、adapter和OnClickListener监听器
		View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_message_layout, (ViewGroup) recyclerView.getParent(), false);
		AppCompatTextView emptyMessage = (AppCompatTextView) emptyView.findViewById(R.id.textview);
		emptyMessage.setText(R.string.othersplan_empty_message);
		adapter = new OthersPlanAdapter(context, planList);
		adapter.setEmptyView(emptyView);
		recyclerView.setAdapter(adapter);
		adapter.setOnClickListener(this);
		adapter.addOnItemClickListener(itemClickListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pullToRefresh.setOnRefreshListener(refreshListener);
		pullToRefresh.setRefreshing(true);
		refreshListener.onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_plan_layout,null, false);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.plan_item_search:
			Intent searchIntent = new Intent(context,SearchPlanSummaryActivity.class);
			// This is the same 4 that is passed as the last argument of getPlanSummaryList below.
			searchIntent.putExtra("com.tordavan.office.KEY_ID",4);
			startActivity(searchIntent);
			break;
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		planService = new PlanService(context);
		planService.setOnResponseResultListener(responseListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		planService.cancelRequest(tag);
	}
	
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
	  		int itemId = item.getItemId();
	  		if(itemId == R.id.actionbar_item_refresh){
				if(refreshListener != null && recyclerView != null){
					pullToRefresh.setRefreshing(true);
					refreshListener.onRefresh();
				}
			}
			return super.onOptionsItemSelected(item);
		}
	
	
	/*
	 * 监听父容器（此处没有SwipeRefresh）的下拉动作
	 */
	private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh only starts when no request under tag is running. While a refresh is
			// running, a second one does nothing, and the spinner keeps going until the first one
			// answers.
			if (planService.isFinishedRequest(tag)) {
				// With data already shown, a refresh goes back to page 1. Before any data arrives
				// it keeps the current index, which is 0 on the first load.
				if (!planList.isEmpty()) {
					pageIndex = 1;
				}
				planService.getPlanSummaryList(tag, pageIndex, 4);
			} else if (pageIndex > 1) {
				// A load-more is running, so this refresh is dropped and its spinner stopped.
				pullToRefresh.setRefreshing(false);
			}
		}
	};
	
	/*
	 * 监听RecyclerView的下滑动作
	 */
	private OnLoadingMoreListener loadMoreListener = new OnLoadingMoreListener() {

		@Override
		public void onLoadingMore() {
			if(planService.isFinishedRequest(tag)){
				// Paging goes from 0 straight to 2. After the first load (page 0), the first
				// load-more asks for page 2; after a refresh (page 1) it also asks for page 2.
				if(pageIndex == 0){
					pageIndex = 1;
				}
				++pageIndex;
				planService.getPlanSummaryList(tag, pageIndex, 4); // 请求下一页
			}else{
				// A refresh is running: the load-more ends, and the next one asks again.
				recyclerView.loadMoreComplete(null);
			}
		}
	};
	
	/*
	 * 异步请求回调的监听对象,responseListener
	 */
	private BaseHttpRequest.DefaultResponseListener<WeekPlan> responseListener = new BaseHttpRequest.DefaultResponseListener<WeekPlan>(){

		@Override
		public void onResponseError(Object requestTag,
				VolleyError error) {
			if(requestTag.equals(tag)){
				// Page 1 or less means the failed request was a refresh, so only its spinner is
				// stopped.
				if(pageIndex<=1){
					pullToRefresh.setRefreshing(false);
				}else{
					// A failed load-more ends its footer, and the next one asks for the same page.
					pageIndex--;
					recyclerView.loadMoreComplete(null);
				}
				AppResources.showToast(context, error.getMessage());
				// A timed-out session also sends the ACTION_AGAIN_LOGIN broadcast.
				if(error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT){
					context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
				}
			}
		}

		@Override
		public void onResponseResultArray(Object requestTag,
				ArrayList<WeekPlan> items) {
			if(requestTag.equals(tag)){
				// Read before the list changes. Page 1 or less means a refresh, so the list is
				// replaced; a later page is appended.
				boolean needClear = pageIndex<=1;
				int resultSize = items.size();
				if(needClear){
					planList.clear();
				}
				planList.addAll(items);
				// A page with fewer than 10 items turns load-more off. With 10 or more it stays
				// on, and the next scroll asks for the following page.
				recyclerView.setLoadMoreEnabled(resultSize >= 10);
				if(needClear){
					pullToRefresh.setRefreshing(false);
					adapter.removeData(planList);
					adapter.resetData(planList);
				}else{
					recyclerView.loadMoreComplete(items);
				}
			}
		}
	};
	
	/*
	 * RecyclerView项的OnItemClickListener侦听器
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(RecyclerView.ViewHolder holder, int position) {
			// position is used as an index into planList, the list the adapter was built on.
			WeekPlan plan = planList.get(position);
			Intent intent = new Intent(context, PlanSummaryShowActivity.class);
			intent.putExtra("com.tordavan.office.KEY_ID", plan.id);
			startActivity(intent);
		}
	};


}
