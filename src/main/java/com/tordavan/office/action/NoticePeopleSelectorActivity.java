package com.tordavan.office.action;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.adapter.PeopleListAdapter;
import com.tordavan.office.entity.UserInfo;
import com.tordavan.office.service.AttendanceService;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;

import cc.solart.turbo.OnItemClickListener;
import cc.solart.turbo.TurboRecyclerView;

/**
 * 审核人(通知人)选择, 单选; 确定后以 KEY_DATA 返回选中的 UserInfo
 */
public class NoticePeopleSelectorActivity extends BaseActivity {

    private final String requestTag = "teacher.tag.network.TAG_NOTICE_PEOPLE_SELECTOR";
    private AttendanceService peopleService;

    private PullToRefreshView refreshView;
    private PeopleListAdapter selectorAdapter;
    // 第 0 项是服务返回的标题行(state 1), 其余为人员
    private ArrayList<UserInfo> people = new ArrayList<>();

    private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (peopleService.isFinishedRequest(requestTag)) {
                peopleService.getNoticePeopleList(requestTag, true);
            }
        }
    };

    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener<UserInfo>() {
        @Override
        public void onResponseError(Object tag, VolleyError volleyError) {
            refreshView.setRefreshing(false);
            AppResources.showToast(getApplicationContext(), volleyError.getMessage());
            if (volleyError.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
            }
        }

        @Override
        public void onResponseResultArray(Object tag, ArrayList<UserInfo> userInfos) {
            refreshView.setRefreshing(false);
            people.clear();
            people.addAll(userInfos);
            // 标题行显示列表名称
            people.get(0).userJianPin = getString(R.string.label_notice_people_header);
            selectorAdapter.removeData(people);
            selectorAdapter.resetData(people);
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
            UserInfo info = people.get(position);
            if (info.state == 1) {
                return;
            }
            // 单选: 选中一人时取消其他人
            for (UserInfo user : people) {
                user.checked = user == info ? 1 : 0;
            }
            selectorAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle, R.layout.activity_notice_people_layout);
        ActivityStack.addActivity(this);
        peopleService = new AttendanceService(this);
        peopleService.setOnResponseResultListener(responseListener);
        refreshView.setOnRefreshListener(refreshListener);
        refreshView.setRefreshing(true);
        refreshListener.onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notice_people_actionbars, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_item_refresh:
                refreshView.setRefreshing(true);
                refreshListener.onRefresh();
                break;
            case R.id.actionbar_item_accept:
                Intent data = new Intent();
                for (UserInfo user : people) {
                    if (user.state == 0 && user.checked == 1) {
                        data.putExtra("com.tordavan.office.KEY_DATA", user);
                    }
                }
                setResult(RESULT_OK, data);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        TurboRecyclerView recyclerView = (TurboRecyclerView) findViewById(R.id.turbo_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        View emptyView = getLayoutInflater().inflate(R.layout.empty_message_layout, (ViewGroup) recyclerView.getParent(), false);
        ((AppCompatTextView) emptyView.findViewById(R.id.textview)).setText(R.string.notpeople_empty_message);
        selectorAdapter = new PeopleListAdapter(this, people);
        selectorAdapter.setEmptyView(emptyView);
        selectorAdapter.addOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(selectorAdapter);
    }
}
