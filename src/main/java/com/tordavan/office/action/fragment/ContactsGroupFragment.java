/*
 * Loads contact groups from OfficeRequestService and shows them in an expandable list inside a
 * pull-to-refresh view. A load starts when the activity is created, on a pull, or from the refresh
 * menu item. Each of these goes through refreshListener, which sends only when
 * isFinishedRequest(tag) allows it. The response listener, registered in onCreate, rebuilds the
 * adapter with the new groups. A child click on a ContactUser opens its detail screen, and the
 * adapter's search callback opens contact search. Errors stop the spinner and show a toast, and a
 * session timeout also broadcasts a login request.
 */
package com.tordavan.office.action.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.yalantis.phoenix.PullToRefreshView;
import com.tordavan.office.R;
import com.tordavan.office.action.ContactUserShowActivity;
import com.tordavan.office.action.SearchContactsActivity;
import com.tordavan.office.adapter.ContactsExpandableAdapter;
import com.tordavan.office.entity.ContactUser;
import com.tordavan.office.entity.GroupEntity;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.ui.AppResources;

import java.util.ArrayList;

/**
 * 联系人分组
 */
public class ContactsGroupFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, ContactsExpandableAdapter.OnContactsSearchListener {

    private PullToRefreshView refreshView;
    private ExpandableListView listView;
    private ContactsExpandableAdapter adapter;
    private OfficeRequestService contactService;
    /**
     * The wildcard type lets add accept only null, which is what showContacts inserts.
     */
    private ArrayList<? extends Parcelable> contacts = new ArrayList<>();
    /**
     * Every request carries this tag, and both response callbacks ignore replies with any other
     * tag.
     */
    private final String tag = "teacher.tag.network.TAG_CONTACTS_GROUP";

    public static Fragment newInstance(Bundle bundle) {
        ContactsGroupFragment fragment = new ContactsGroupFragment();
        if (bundle != null) fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the refresh item appears.
        setHasOptionsMenu(true);
        contactService = new OfficeRequestService(context);
        contactService.setOnResponseResultListener(responseListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.only_refresh_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item starts work, but true is returned for every item, so each one
        // counts as handled here.
        switch (item.getItemId()) {
            case R.id.actionbar_item_refresh:
                refreshView.setRefreshing(true);
                refreshListener.onRefresh();
        }
        return true;
    }

    private final PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (contactService.isFinishedRequest(tag)) {
                // isRefresh is false until a reply has arrived. After that, contacts holds at
                // least the null entry, so it stays true; for example, a first reply with zero
                // groups still leaves size 1.
                boolean isRefresh = !contacts.isEmpty();
                contactService.getContactListDatas(tag, isRefresh);
            }

        }
    };

    private final BaseHttpRequest.DefaultResponseListener<GroupEntity> responseListener = new BaseHttpRequest.DefaultResponseListener<GroupEntity>() {
        @Override
        public void onResponseResultArray(Object tag, ArrayList<GroupEntity> list) {
            if (tag.equals(ContactsGroupFragment.this.tag)) {
                showContacts(list);
            }
        }

        @Override
        public void onResponseError(Object tag, VolleyError error) {
            if (tag.equals(ContactsGroupFragment.this.tag)) {
                refreshView.setRefreshing(false);
                AppResources.showToast(context, error.getMessage());
                if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                    Intent intent = new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN");
                    context.sendBroadcast(intent);
                }
            }
        }
    };

    private void showContacts(ArrayList<GroupEntity> list) {
        refreshView.setRefreshing(false);
        // The reply list itself becomes contacts and is changed in place by the next line.
        contacts = list;
        // A null goes in at index 0 ahead of the groups, so the adapter gets one more entry than
        // the server sent.
        contacts.add(0, null);
        // A new adapter replaces the one built in initViews, and only this one gets the search
        // listener.
        adapter = new ContactsExpandableAdapter(context, contacts);
        adapter.setOnContactsSearchListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews(View itemView) {
        refreshView = (PullToRefreshView) itemView.findViewById(R.id.pull_to_refresh);
        listView = (ExpandableListView) itemView.findViewById(R.id.contacts_group_listdatas);
        listView.setOnGroupExpandListener(this);
        listView.setOnGroupCollapseListener(this);
        listView.setOnChildClickListener(this);
        // Starts with the empty list and no search listener until the first reply arrives.
        adapter = new ContactsExpandableAdapter(context, contacts);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached and the first load started here because onCreate (the service)
        // and initViews (the views) have both run by now.
        refreshView.setOnRefreshListener(refreshListener);
        refreshView.setRefreshing(true);
        refreshListener.onRefresh();
    }

    @Override
    public void onGroupCollapse(int groupPosition) {

    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_contacts_group_layout, container, false);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // Reads the list's current adapter, so the child comes from whichever adapter showContacts
        // set last.
        ExpandableListAdapter adapter = parent.getExpandableListAdapter();
        Object obj = adapter.getChild(groupPosition, childPosition);
        if (obj instanceof ContactUser) {
            ContactUser contactUser = (ContactUser) obj;
            Intent intent = new Intent(context, ContactUserShowActivity.class);
            intent.putExtra("com.tordavan.office.KEY_ID", contactUser.getUserid());
            startActivity(intent);
        }
        // True for every click, so children that are not ContactUser are also consumed without
        // action.
        return true;
    }

    @Override
    public void onSearchInputClick(View view) {
        Intent intent = new Intent(context, SearchContactsActivity.class);
        startActivity(intent);
    }
}
