/*
 * Searches week plans by keyword and shows them in a paged list with a load-more footer. The
 * search button asks for page 1 using the field's text, and onLoadMore asks for the next page
 * using the keyword of that search. Results arrive through responseListener. loadResults replaces
 * the list on page 1 or appends on later pages, and sets the footer mode from the page size.
 * Errors undo the page advance. Tapping a plan opens PlanSummaryShowActivity and closes the
 * search.
 */
package com.tordavan.office.action;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.adapter.PlanListAdapter2;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.PlanService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.view.FooterContentView;

import java.util.ArrayList;

///<summary>
///搜索周计划
///</summary>
public class SearchPlanSummaryActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener,FooterContentView.OnLoadMoreListener{

    private EditText keywordInput;
    private FooterContentView resultList;
    private ProgressDialog progressDialog;
    private PlanListAdapter2 adapter;

    private PlanService planService;
    /**
     * The page last requested, starting at 1. onLoadMore raises it, and it is lowered again when
     * that page fails.
     */
    private int page = 1;
    /** The keyword of the search that loaded page 1; later pages ask for it, not for the field's text. */
    private String searchedKeywords;
    private ArrayList<WeekPlan> plans = new ArrayList<>();
    /**
     * The class name, used both to send requests and to check or cancel the pending one.
     */
    private final String requestTag = SearchPlanSummaryActivity.class.getName();

    private void initViews(){
        keywordInput = (EditText) findViewById(R.id.search_plan_input);
        resultList = (FooterContentView) findViewById(R.id.search_resule_list);
        resultList.setFooterItemClickListener(this);
        resultList.setOnItemClickListener(this);
        // The footer stays in mode 2 until the first results set mode 1 or 3 in loadResults.
        resultList.setPullLoadEnable(2);
        //empty
        TextView empty = (TextView) findViewById(R.id.textview);
        empty.setText(R.string.search_plan_notresult_msg);
        empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_search_selectcity_empty, 0, 0);
        adapter = new PlanListAdapter2(this,plans);
        resultList.setAdapter(adapter);

        resultList.setEmptyView(empty);
    }

    /**
     * Page size is taken as 10. Page 1 with 12 plans replaces the list, dismisses the dialog and
     * sets footer mode 1. Page 2 with 4 plans is appended, stops the footer's loading and sets
     * mode 3. A later page with 10 or more plans leaves the mode unchanged.
     */
    private void loadResults(ArrayList<WeekPlan> summaries){
        int size = summaries.size();
        if (page <= 1){
            plans.clear();
        }
        plans.addAll(summaries);
        if (page <= 1){
            progressDialog.dismiss();
            adapter.notifyDataSetChanged();
            if (size >= 10) {
                resultList.setPullLoadEnable(1);
            }else {
                resultList.setPullLoadEnable(3);
            }
        }else {
            resultList.stopLoadMore();
            adapter.notifyDataSetChanged();
            if (size < 10) {
                resultList.setPullLoadEnable(3);
            }
        }
    }

    private void search(){
        // If no search has run yet, searchedKeywords is null on later pages and nothing is sent.
        CharSequence keywords = page <= 1 ? keywordInput.getText().toString() : searchedKeywords;
        // An empty keyword of a new search sends nothing and shows no dialog.
        if (!TextUtils.isEmpty(keywords)){
            searchedKeywords = keywords.toString();
            // Later pages show the footer's loading state instead of the dialog.
            if (page <= 1) progressDialog.show();
            // The plan id comes from the starting intent, and is 1 when the extra is missing.
            int planId = getIntent().getIntExtra("com.tordavan.office.KEY_ID", 1);
            planService.searchPlanByKeyword(requestTag, page, planId, keywords.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_plan_start:
                // a new search starts again from the first page
                page = 1;
                search();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        setContentView(R.layout.activity_plan_search_layout);

        initViews();

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.dialog_search_message));
        progressDialog.setCancelable(true);
        planService = new PlanService(this);
        planService.setOnResponseResultListener(responseListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request under this screen's tag before the activity goes away.
        planService.cancelRequest(requestTag);
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        if (object instanceof WeekPlan){
            WeekPlan plan = (WeekPlan) object;
            Intent intent = new Intent(this,PlanSummaryShowActivity.class);
            intent.putExtra("com.tordavan.office.KEY_ID",plan.id);
            startActivity(intent);
            finish();
        }
    }

    ///<summary>
    /// 周计划请求 Listener
    ///</summary>
    BaseHttpRequest.DefaultResponseListener<WeekPlan> responseListener = new BaseHttpRequest.DefaultResponseListener<WeekPlan>() {
        @Override
        public void onResponseError(Object requestTag, VolleyError volleyError) {
            // A failure on page 1 only closes the dialog, and the list keeps its previous
            // contents.
            if (page <= 1) {
                progressDialog.dismiss();
            }else {
                // the failed page is asked for again by the next load-more
                page--;
                resultList.stopLoadMore();
            }
            AppResources.showToast(SearchPlanSummaryActivity.this.getApplicationContext(), volleyError.getMessage());
            // A session timeout also broadcasts the re-login action.
            if (volleyError.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT){
                SearchPlanSummaryActivity.this.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
            }
        }

        @Override
        public void onResponseResultArray(Object requestTag, ArrayList<WeekPlan> resultArray) {
            loadResults(resultArray);
        }
    };

    @Override
    public void onLoadMore() {
        // Ignored while a request is still pending, so one load-more cannot overlap another one or
        // a new search. Page 0 is treated as 1, so the next request is for page 2 or later.
        if (planService.isFinishedRequest(requestTag)){
            if (page == 0){
                page = 1;
            }
            page++;
            search();
        }
    }
}
