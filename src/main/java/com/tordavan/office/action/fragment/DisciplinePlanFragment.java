/*
 * Shows discipline week plans in a pull-to-refresh list that pages in more as the user reaches its
 * end, with one network tag for every request. page is shared: refreshes reset it to 1 once there
 * is data, load-more moves it up, and the response listener reads it to choose between replacing
 * plans and appending. Both paths check isFinishedRequest(tag) before sending. Errors are reported
 * by toast, a session timeout also broadcasts a login request, and onDestroy asks the service to
 * cancel the request under the tag.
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
import com.tordavan.office.adapter.DisciplinePlanAdapter;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.service.BaseHttpRequest.DefaultResponseListener;
import com.tordavan.office.service.PlanService;
import com.tordavan.office.ui.AppResources;

import java.util.ArrayList;

/**
 * Plans are requested with the value 8, and the search screen gets the same value as KEY_ID.
 */
public class DisciplinePlanFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshView refreshView;
    private TurboRecyclerView recyclerView;
    private DisciplinePlanAdapter adapter;
    private PlanService planService;
    /**
     * 0 only before the first load. Traced: the first load sends 0, the first load-more turns 0
     * into 2, and a later pull sends 1.
     */
    private int page = 0;

    private ArrayList<WeekPlan> plans = new ArrayList<>();
    private final String tag = "teacher.tag.network.TAG_DISCIPLINE_PLAN";

    private final PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (planService.isFinishedRequest(tag)) {
                // An empty list leaves page as it is, so the first load, and a retry after a
                // failed first load, both send 0.
                if (!plans.isEmpty()) page = 1;
                planService.getPlanSummaryList(tag, page, 8);
            } else if (page > 1) {
                // A load-more is running, so this refresh is dropped and its spinner stopped.
                refreshView.setRefreshing(false);
            }
        }
    };

    private OnLoadingMoreListener loadMoreListener = new OnLoadingMoreListener() {
        @Override
        public void onLoadingMore() {
            if (planService.isFinishedRequest(tag)) {
                // Lifting 0 to 1 before the increment makes the first load-more ask for page 2
                // whether page was 0 or 1.
                if (page == 0)
                    page = 1;
                page++;
                planService.getPlanSummaryList(tag, page, 8);
            } else {
                // A refresh is running: the load-more ends, and the next one asks again.
                recyclerView.loadMoreComplete(null);
            }
        }
    };

    private DefaultResponseListener<WeekPlan>  responseListener = new DefaultResponseListener<WeekPlan>() {
        @Override
        public void onResponseResultArray(Object requestTag, ArrayList<WeekPlan> list) {
            if (requestTag.equals(tag)) {

                // A reply while page is 0 or 1 replaces the list; from page 2 on it is appended.
                boolean isRefresh = page <= 1;
                int itemCount = list.size();

                if (isRefresh) {
                    plans.clear();
                }
                plans.addAll(list);
                // Fewer than 10 items switch load-more off; for example, a reply of 4 ends paging
                // until a refresh brings a full page.
                recyclerView.setLoadMoreEnabled(itemCount >= 10);

                if (isRefresh) {
                    refreshView.setRefreshing(false);
                    // Clears and refills the adapter from plans, which by now holds only the
                    // reply's items.
                    adapter.removeData(plans);
                    adapter.resetData(plans);
                } else {
                    // Only the new items go to the view, while plans already includes them so item
                    // clicks can index it.
                    recyclerView.loadMoreComplete(list);
                }
            }
        }

        @Override
        public void onResponseError(Object requestTag, VolleyError error) {
            if (requestTag.equals(tag)) {
                // Only refreshes show the pull spinner. After a failed load-more, page steps
                // back and the footer ends, so the next attempt asks for the same page.
                if (page <= 1) refreshView.setRefreshing(false);
                else {
                    page--;
                    recyclerView.loadMoreComplete(null);
                }
                AppResources.showToast(context, error.getMessage());
                if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                    context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, and the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_plan_layout, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planService = new PlanService(context);
        planService.setOnResponseResultListener(responseListener);
    }

    @Override
    protected void initViews(View itemView) {
        refreshView = (PullToRefreshView) itemView.findViewById(R.id.pull_to_refresh);
        recyclerView = (TurboRecyclerView) itemView.findViewById(R.id.turbo_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.addOnLoadingMoreListener(loadMoreListener);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent supplies layout params only; false leaves the empty view unattached until the
        // adapter uses it.
        View emptyView = inflater.inflate(R.layout.empty_message_layout, (ViewGroup) recyclerView.getParent(), false);
        AppCompatTextView textView = (AppCompatTextView) emptyView.findViewById(R.id.textview);
        // The empty text is the same string the department list uses.
        textView.setText(R.string.department_empty_message);

        adapter = new DisciplinePlanAdapter(context, plans);
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(this);
        adapter.addOnItemClickListener(itemClickListener);

    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
            // The click position is used as an index into plans, which must follow the adapter's
            // order.
            WeekPlan plan = plans.get(position);
            Intent intent = new Intent(context, PlanSummaryShowActivity.class);
            intent.putExtra("com.tordavan.office.KEY_ID", plan.id);
            startActivity(intent);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // refreshView is not checked because initViews assigns it together with recyclerView.
        if ((item.getItemId() == R.id.actionbar_item_refresh) && (refreshListener != null) && (recyclerView != null)) {
            refreshView.setRefreshing(true);
            refreshListener.onRefresh();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after initViews and onCreate have both run.
        refreshView.setOnRefreshListener(refreshListener);
        // The spinner is turned on by hand because calling onRefresh directly does not show it.
        refreshView.setRefreshing(true);
        refreshListener.onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by tag, so any load-more or refresh still pending for this list is dropped.
        planService.cancelRequest(tag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.plan_item_search:
                Intent intent = new Intent(context, SearchPlanSummaryActivity.class);
                // The search screen receives this value under KEY_ID.
                intent.putExtra("com.tordavan.office.KEY_ID", 8);
                startActivity(intent);
                break;
        }
    }
}
