/*
 * Shows a paged list of WeekPlan items from PlanService, with pull-to-refresh to reload and a
 * load-more footer to append more rows. Both actions call getPlanSummaryList under one tag, and
 * each first checks isFinishedRequest so they never run at once. The page counter they share
 * decides, when a reply arrives, whether planList is replaced or extended. Row taps open
 * PlanSummaryShowActivity for the tapped plan, and the adapter also forwards child-view clicks to
 * onClick, where the search view opens SearchPlanSummaryActivity. Loading starts in
 * onActivityCreated, and a pending request is cancelled by tag in onDestroy.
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
import com.tordavan.office.adapter.UnitPlanAdapter;
import com.tordavan.office.action.PlanSummaryShowActivity;
import com.tordavan.office.action.SearchPlanSummaryActivity;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.PlanService;
import com.tordavan.office.ui.AppResources;

import java.util.ArrayList;

/**
 *
 * 教研教案列表
 *
 */

public class UnitPlanFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshView refreshLayout;
    private TurboRecyclerView recyclerView;
    private UnitPlanAdapter adapter;

    private PlanService requestService;
    /**
     * Page number sent with each request; it starts at 0 before anything is loaded, and any value
     * of 1 or below marks the next reply as a refresh.
     */
    private int page = 0;
    private ArrayList<WeekPlan> planList = new ArrayList<>();

    /**
     * Refresh and load-more share this tag, so they use a single request slot, and replies with
     * any other tag are ignored.
     */
    private final String requestTag = "teacher.tag.network.TAG_UNIT_PLAN";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_layout, null, false);
    }

    @Override
    protected void initViews(View rootView) {
        refreshLayout = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
        recyclerView = (TurboRecyclerView) rootView.findViewById(R.id.turbo_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.addOnLoadingMoreListener(loadMoreListener);

        LayoutInflater inflater = LayoutInflater.from(context);
        View emptyView = inflater.inflate(R.layout.empty_message_layout, (ViewGroup) recyclerView.getParent(), false);
        AppCompatTextView textView = (AppCompatTextView) emptyView.findViewById(R.id.textview);
        textView.setText(R.string.unitplan_empty_message);

        adapter = new UnitPlanAdapter(context, planList);
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        // 注册item 各个子控件点击事件监听器
        adapter.setOnClickListener(this);
        adapter.addOnItemClickListener(itemClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestService = new PlanService(context);
        // The listener is set before onActivityCreated sends the first request, so the first reply
        // has somewhere to go.
        requestService.setOnResponseResultListener(responseListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout.setOnRefreshListener(refreshListener);
        // The spinner is switched on before the direct onRefresh call so it shows during the first
        // request; a reply or an error turns it off.
        refreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestService.cancelRequest(requestTag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The menu refresh follows the pull-to-refresh path, including being skipped while a
        // load-more is running.
        if (itemId == R.id.actionbar_item_refresh && refreshListener != null && recyclerView != null) {
            refreshLayout.setRefreshing(true);
            refreshListener.onRefresh();
        }
        return super.onOptionsItemSelected(item);
    }

    /*下拉刷新控件 监听器*/
    private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (requestService.isFinishedRequest(requestTag)) {
                // 这里重新设置发送分页参数 page 值
                if (!planList.isEmpty()) page = 1;
                // On the first load planList is empty, so page stays 0 and page 0 is requested;
                // later refreshes send page 1.
                requestService.getPlanSummaryList(requestTag, page, 3);
            } else if (page > 1) {
                // A load-more is running, so this refresh is dropped and its spinner stopped.
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /*load more 监听器*/
    private cc.solart.turbo.OnLoadingMoreListener loadMoreListener = new cc.solart.turbo.OnLoadingMoreListener() {
        @Override
        public void onLoadingMore() {
            if (requestService.isFinishedRequest(requestTag)) {
                // Example: from the starting 0, page becomes 1 and then 2, so the first load-more
                // asks for page 2; after a refresh it goes from 1 to 2.
                if (page == 0) page = 1;
                page++;
                // 这里重新设置发送分页参数 page 值
                requestService.getPlanSummaryList(requestTag, page, 3);
            } else {
                // A refresh is running: the load-more ends, and the next one asks again.
                recyclerView.loadMoreComplete(null);
            }
        }
    };

    /*plans请求服务 请求结果回调接口*/
    private BaseHttpRequest.DefaultResponseListener<WeekPlan> responseListener
            = new BaseHttpRequest.DefaultResponseListener<WeekPlan>() {
        /**
         * 请求错误
         */
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            if (tag.equals(requestTag)) {
                // 若只有刷新请求用户这停下来查看数据才会停止刷新
                if (page <= 1) refreshLayout.setRefreshing(false);
                else {
                    // A failed load-more ends its footer, and the next one asks for the same page.
                    page--;
                    recyclerView.loadMoreComplete(null);
                }
                // The toast appears for both refresh and load-more failures.
                AppResources.showToast(context, error.getMessage());
                // 登录时间过长,session过期
                if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT)
                    context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
            }
        }

        /**
         * 请求成功后传回数据
         */
        @Override
        public void onResponseResultArray(Object tag, ArrayList<WeekPlan> resultPlanList) {
            if (tag.equals(requestTag)) {
                // 若是刷新请求或加载更多前的请求
                boolean isRefresh = page <= 1;
                // Example: a reply of 4 rows disables load-more, while a full 10 keeps it enabled
                // even if the next page turns out empty.
                boolean isLessThanPageNum = resultPlanList.size() < 10;
                // Clearing before addAll keeps a refresh from stacking the new rows on top of the
                // old ones.
                if (isRefresh) planList.clear();
                // 因服务器每次返回教案列表大小的默认值为10, 可根据每次返回教案数据大小值
                // 确认是否禁用加载更多
                planList.addAll(resultPlanList);
                recyclerView.setLoadMoreEnabled(!isLessThanPageNum);

                // After a refresh the whole list goes to the adapter and the pull spinner stops;
                // after a load-more only the new rows go to loadMoreComplete.
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                    // 重新刷新数据
                    adapter.removeData(planList);
                    adapter.resetData(planList);
                } else recyclerView.loadMoreComplete(resultPlanList);
            }
        }
    };

    /*<li>教案条目点击事件</li>*/
    private cc.solart.turbo.OnItemClickListener itemClickListener = new cc.solart.turbo.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
            // The position indexes planList directly, which relies on the adapter rows being in
            // planList order.
            WeekPlan weekPlan = planList.get(position);

            Intent intent = new Intent(context, PlanSummaryShowActivity.class);
            intent.putExtra("com.tordavan.office.KEY_ID", weekPlan.id);
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View view) {
        // Only the view with id plan_item_search is handled; clicks on any other id do nothing.
        switch (view.getId()) {
            case R.id.plan_item_search: {
                Intent intent = new Intent(context, SearchPlanSummaryActivity.class);
                // The extra is 3, the same value this fragment passes as the last argument to
                // getPlanSummaryList.
                intent.putExtra("com.tordavan.office.KEY_ID", 3);
                startActivity(intent);
                break;
            }
            default: break;
        }
    }
}
