/*
 * Lets the user pick several people from the full list fetched by AttendanceService and returns
 * their ids. The list is loaded on create and on the refresh action; each result replaces the
 * shared people list, marks as checked those whose id is in the KEY_USER_IDS intent extra, and
 * resets the PeopleListAdapter. Tapping a row toggles its checked flag, the side bar scrolls to a
 * letter's position, and the accept action returns the adapter's selected ids under KEY_USER_IDS
 * with RESULT_OK and finishes. setupViews must have built the views and adapter before onCreate
 * starts the first load, since onCreate uses refreshView directly.
 */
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

import cc.solart.turbo.TurboRecyclerView;
import cc.solart.turbo.OnItemClickListener;

import com.android.volley.VolleyError;
import com.yalantis.phoenix.PullToRefreshView;
import com.tordavan.office.R;
import com.tordavan.office.adapter.PeopleListAdapter;
import com.tordavan.office.entity.UserInfo;
import com.tordavan.office.service.AttendanceService;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.util.PinnedHeaderDecoration;
import com.tordavan.office.view.WaveSideBarView;

import java.util.ArrayList;

/**
 * @ClassName: MultiplePeopleSelectorActivity
 * @Description: 通用联系人选择器, 所有联系人
 */
public class MultiplePeopleSelectorActivity extends BaseActivity {

    private final String requestTag = "teacher.tag.network.TAG_OFFICIAL_PEOPLE_SELECTOR";
    private AttendanceService peopleService;

    private PullToRefreshView refreshView;
    private TurboRecyclerView recyclerView;

    private PeopleListAdapter selectorAdapter;
    /**
     * The adapter is built on this same list, so it is changed in place, and row positions from
     * clicks index straight into it.
     */
    private ArrayList<UserInfo> people = new ArrayList<>();

    private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Skips a new request while one with this tag is still running, so refreshing during a
            // load sends no second request.
            if (peopleService.isFinishedRequest(requestTag)) {
                peopleService.getOfficialPeopleList(requestTag);
            }
        }
    };

    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener<UserInfo>() {
        @Override
        public void onResponseError(Object tag, VolleyError volleyError) {
            if (tag.equals(requestTag)) {
                refreshView.setRefreshing(false);
                AppResources.showToast(getApplicationContext(), volleyError.getMessage());
                if (volleyError.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                    sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
                }
            }
        }

        @Override
        public void onResponseResultArray(Object tag, ArrayList<UserInfo> userInfos) {
            if (tag.equals(requestTag)) {
                refreshView.setRefreshing(false);
                people.clear();
                people.addAll(userInfos);

                // Preselection is recomputed from the starting intent on each load, so a refresh
                // sets every check mark back to the ids the caller passed and drops taps made
                // since.
                ArrayList<String> receiveUserIds = getIntent().getStringArrayListExtra("com.tordavan.office.KEY_USER_IDS");
                for(UserInfo user : people) {
                    if(receiveUserIds.contains(user.id)) {
                        // checked uses 1 for selected and 0 for not selected.
                        user.checked = 1;
                    } else {
                        user.checked = 0;
                    }
                }
                selectorAdapter.removeData(people);
                selectorAdapter.resetData(people);
            }
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
            UserInfo info = people.get(position);
            // Flips 1 to 0 and 0 to 1 on the shared list, then redraws only that row.
            info.checked = info.checked == 1 ? 0 : 1;

            selectorAdapter.notifyItemChanged(position);
        }
    };

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle, R.layout.activity_people_selector_layout);
        ActivityStack.addActivity(this);

        peopleService = new AttendanceService(this);
        peopleService.setOnResponseResultListener(responseListener);

        // The first load is started by calling the listener directly, with the spinner turned on
        // to match.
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
                // The adapter shares the people list, so the ids it reports reflect both the
                // preselection and the user's taps.
                data.putExtra("com.tordavan.office.KEY_USER_IDS", selectorAdapter.getSelectedUserIds());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
        // Handled items still go on to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupViews() {
        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        recyclerView = (TurboRecyclerView) findViewById(R.id.turbo_recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        PinnedHeaderDecoration decoration = new PinnedHeaderDecoration();
        // Registers a pinned header for view type 1, with a matcher that accepts every adapter
        // position.
        decoration.registerTypePinnedHeader(1, new PinnedHeaderDecoration.HeaderTypeMatcher() {
            @Override
            public boolean create(RecyclerView parent, int adapterPosition) {
                return true;
            }
        });
        recyclerView.addItemDecoration(decoration);

        // Inflated against the list's parent without attaching it, then handed to the adapter as
        // its empty view.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_message_layout, (ViewGroup) recyclerView.getParent(), false);
        ((AppCompatTextView) emptyView.findViewById(R.id.textview)).setText(R.string.notpeople_empty_message);
        selectorAdapter = new PeopleListAdapter(this, people);
        selectorAdapter.setEmptyView(emptyView);
        selectorAdapter.addOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(selectorAdapter);

        WaveSideBarView sideBarView = (WaveSideBarView) findViewById(R.id.wavesidebarview);
        sideBarView.setOnTouchLetterChangeListener(new WaveSideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                final int letterPosition = selectorAdapter.getLetterPosition(letter);
                // A position of -1 means the letter has no row, and then nothing scrolls.
                if (letterPosition != -1) {
                    recyclerView.scrollToPosition(letterPosition);
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // An offset of 0 puts the letter's row at the very top, where scrollToPosition
                    // alone may stop with it anywhere on screen.
                    mLayoutManager.scrollToPositionWithOffset(letterPosition, 0);
                }
            }
        });
    }
}
