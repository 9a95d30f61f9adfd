/*
 * Searches locally stored contacts as the user types and lists the matches. Choosing a match opens
 * ContactUserShowActivity for that user and closes the search. The contacts list is shared with
 * the adapter, so each text change refills it in place and then notifies the adapter.
 */
package com.tordavan.office.action;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.tordavan.office.R;
import com.tordavan.office.adapter.ContactsFriendsAdapter;
import com.tordavan.office.entity.ContactUser;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.util.ActivityStack;

import java.util.ArrayList;

///<summary>
///搜索联系人Activity
///</summary>
public class SearchContactsActivity extends FragmentActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {


    private OfficeRequestService dataService;
    /**
     * The adapter is built on this same list instance. It is refilled but never replaced, so the
     * adapter always sees the current results.
     */
    private ArrayList<ContactUser> contacts = new ArrayList<>();

    private ListView resultsList;
    private ContactsFriendsAdapter adapter;


    private void initViews() {
        EditText input = (EditText) findViewById(R.id.search_contacts_input);
        input.addTextChangedListener(this);

        resultsList = (ListView) findViewById(R.id.search_contacts_results);
        resultsList.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!contacts.isEmpty()) {
            contacts.clear();
        }
        // Every change runs the search again on the trimmed text, so typing only spaces searches
        // with an empty string.
        contacts.addAll(dataService.searchLocalContacts(s.toString().trim()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_contacts_btn:
                // Closes the search without a selection.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        setContentView(R.layout.activity_contacts_search_layout);

        initViews();

        // Created after initViews, and the adapter is created after it. Both must exist before
        // onTextChanged runs.
        dataService = new OfficeRequestService(this);
        adapter = new ContactsFriendsAdapter(this, contacts);
        resultsList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof ContactUser) {
            ContactUser contactUser = (ContactUser) obj;
            Intent intent = new Intent(this, ContactUserShowActivity.class);
            // Only the user id is passed on. finish removes the search screen, so going back skips
            // past it.
            intent.putExtra("com.tordavan.office.KEY_ID", contactUser.getUserid());
            startActivity(intent);
            finish();
        }
    }
}
