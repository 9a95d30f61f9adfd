/*
 * Searches stored push messages as the user types and lists the matches. A TextWatcher runs a
 * fresh MessageDao search on every text change and refills the results list that the
 * MessageAdapter reads from, so the adapter only needs a change notification. Tapping a row opens
 * whatever screen AppUtils builds an intent for, tapping a row's type icon opens the sender's
 * contact page, and the button closes the screen. The activity joins ActivityStack on create and
 * leaves it on destroy.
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
import com.tordavan.office.adapter.MessageAdapter;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.util.AppUtils;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class MessageSearchActivity extends FragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private MessageDao messageDao;
    private MessageAdapter adapter;
    private ListView resultList;

    /**
     * The adapter is built on this same list, so it is only cleared and refilled in place, never
     * replaced, which the final modifier enforces.
     */
    private final ArrayList<PushMessage> results = new ArrayList<>();

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The old matches are dropped first so the list holds a single search's results.
            if (!results.isEmpty()) {
                results.clear();
            }
            // Each change searches the trimmed text, so typing "ab " searches "ab".
            results.addAll(messageDao.searchMessages(s.toString().trim()));

            adapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void initViews() {
        EditText searchInput = (EditText) findViewById(R.id.search_message_input);
        searchInput.addTextChangedListener(searchWatcher);

        resultList = (ListView) findViewById(R.id.search_message_results);
        resultList.setOnItemClickListener(this);

        FancyButton button = (FancyButton) findViewById(R.id.search_message_btn);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_message_btn:
                finish();
                break;
            // Clicks also arrive here from the adapter, which gets this activity as its listener
            // in onCreate; the icon view carries its PushMessage under adapter_item_tag_key, and
            // the contact screen is keyed by the attachment's incomingUserId.
            case R.id.message_item_typeicon:
                Object tag = v.getTag(R.id.adapter_item_tag_key);
                if (tag instanceof PushMessage) {
                    final PushMessage message = (PushMessage) tag;
                    Intent intent = new Intent(this, ContactUserShowActivity.class);
                    intent.putExtra("com.tordavan.office.KEY_ID", message.attachment.incomingUserId);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        setContentView(R.layout.activity_message_search_layout);
        initViews();

        // The watcher uses messageDao and adapter, which are only assigned here after initViews
        // has attached it, so both must exist before any text change arrives.
        messageDao = new MessageDao(this);
        adapter = new MessageAdapter(this, results);
        adapter.setOnClickListener(this);
        resultList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        if (object instanceof PushMessage) {
            PushMessage message = (PushMessage) object;
            Intent intent = AppUtils.createTargetIntent(this, message);
            startActivity(intent);
        }
    }
}
