/*
 * Shows a paged list of week plans with pull-to-refresh and load-more, and opens a plan's detail
 * screen when a row is tapped. Refresh and load-more share one request tag and the pageIndex
 * field, and the response listener tells them apart by pageIndex: a value of 1 or less means a
 * refresh, and a larger value means a load-more. A refresh replaces planList, while a load-more
 * appends to it. The adapter shares planList, so a clicked position indexes straight into it.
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
import com.tordavan.office.adapter.PlanSummaryAdapter;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.PlanService;
import com.tordavan.office.ui.AppResources;

import java.util.ArrayList;

public class PlanSummaryFragment extends BaseFragment {

    private PlanService planService;
    private PlanSummaryAdapter adapter;

    /**
     * 0 before any load, 1 after a refresh of a list that already holds data, and above 1 once
     * load-more pages have been requested.
     */
    private int pageIndex = 0;
    /**
     * Refresh and load-more share this tag, so only one of them can run at a time.
     */
    private final String requestTag = "teacher.tag.network.TAG_REPORTME_PLAN";

    private TurboRecyclerView recyclerView;
    private PullToRefreshView refreshLayout;

    private ArrayList<WeekPlan> planList = new ArrayList<>();

    @Override
    protected void initViews(View root) {
        refreshLayout = (PullToRefreshView) root.findViewById(R.id.pull_to_refresh);
        recyclerView = (TurboRecyclerView) root.findViewById(R.id.turbo_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.addOnLoadingMoreListener(loadMoreListener);

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup parentView = (ViewGroup) recyclerView.getParent();
        View emptyView = inflater.inflate(R.layout.empty_message_layout, parentView, false);
        AppCompatTextView textView = (AppCompatTextView) emptyView.findViewById(R.id.textview);
        textView.setText(R.string.reportme_empty_message);

        adapter = new PlanSummaryAdapter(context, planList);
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        adapter.addOnItemClickListener(itemClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setRefreshing(true);
        // The first load is started by hand, since setting the refreshing state does not itself
        // run the listener.
        refreshListener.onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planService = new PlanService(context);
        planService.setOnResponseResultListener(responseListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_layout, null, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still running under the tag, so no response arrives after the
        // fragment is gone.
        planService.cancelRequest(requestTag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.actionbar_item_refresh) {
            if (refreshListener != null && recyclerView != null) {
                refreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        public void onRefresh() {
            if (planService.isFinishedRequest(requestTag)) {
                // On the first load planList is empty and pageIndex stays 0, so page 0 is asked
                // for; later refreshes reset pageIndex to 1.
                if (!planList.isEmpty())
                    pageIndex = 1;
                planService.getPlanSummaryList(requestTag, pageIndex, 5);
            } else if (pageIndex > 1) {
                // A load-more is running, so this refresh is dropped and its spinner stopped.
                refreshLayout.setRefreshing(false);
            }
        }
    };

    private cc.solart.turbo.OnLoadingMoreListener loadMoreListener = new cc.solart.turbo.OnLoadingMoreListener() {
        @Override
        public void onLoadingMore() {
            if (planService.isFinishedRequest(requestTag)) {
                // After the first load, pageIndex 0 is first raised to 1 and then to 2, so the
                // first load-more asks for page 2.
                if (pageIndex == 0)
                    pageIndex = 1;
                pageIndex++;
                planService.getPlanSummaryList(requestTag, pageIndex, 5);
            } else {
                // A refresh is running: the load-more ends, and the next one asks again.
                recyclerView.loadMoreComplete(null);
            }
        }
    };

    private BaseHttpRequest.DefaultResponseListener<WeekPlan> responseListener = new BaseHttpRequest.DefaultResponseListener<WeekPlan>() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            if (tag.equals(requestTag)) {
                // A failed refresh only needs its spinner stopped, because pageIndex is unchanged.
                if (pageIndex <= 1) {
                    refreshLayout.setRefreshing(false);
                } else {
                    // A failed load-more ends its footer, and the next one asks for the same page.
                    pageIndex--;
                    recyclerView.loadMoreComplete(null);
                }
                // The error's message is shown for every failure under this tag, before the
                // session timeout check.
                AppResources.showToast(context, error.getMessage());
                //会话超时
                if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                    context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
                }
            }
        }

        @Override
        public void onResponseResultArray(Object tag, ArrayList<WeekPlan> dataSet) {
            if (tag.equals(requestTag)) {
                // pageIndex is read before anything changes, so a refresh and a load-more are told
                // apart by the page that was asked for.
                boolean refresh = pageIndex <= 1;
                int resultSize = dataSet.size();
                if (refresh)
                    planList.clear();
                planList.addAll(dataSet);
                // Load-more stays on only when this response holds at least 10 items; any smaller
                // result turns it off.
                recyclerView.setLoadMoreEnabled(resultSize >= 10);
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                    // The adapter is cleared and filled again from the shared list, which now
                    // holds only the refreshed page.
                    adapter.removeData(planList);
                    adapter.resetData(planList);
                } else {
                    // For a load-more, only the new page is handed over, so the adapter can append
                    // it and end the footer.
                    recyclerView.loadMoreComplete(dataSet);
                }
            }
        }
    };

    private cc.solart.turbo.OnItemClickListener itemClickListener = new cc.solart.turbo.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, int position) {
            // The position indexes planList directly, since the adapter was built on this same
            // list.
            WeekPlan plan = planList.get(position);
            Intent intent = new Intent(context, PlanSummaryShowActivity.class);
            intent.putExtra("com.tordavan.office.KEY_ID", plan.id);
            startActivity(intent);
        }
    };

}
