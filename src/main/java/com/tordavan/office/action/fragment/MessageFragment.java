/*
 * Lists the logged-in user's stored push messages in a swipe list that has a search header, a
 * swipe-to-delete button and live updates from broadcasts. One messages list is shared with the
 * adapter, so a row position maps straight to an entry in that list. onResume reloads the list
 * from the database each time. The receiver registered in onCreate, and removed again in
 * onDestroy, applies broadcast updates and deletions to the adapter while the fragment exists.
 * Deletions from either the swipe menu or a broadcast remove the row from the adapter and the
 * record, keyed by seq, from the database.
 */
package com.tordavan.office.action.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.action.ContactUserShowActivity;
import com.tordavan.office.action.MessageSearchActivity;
import com.tordavan.office.adapter.MessageAdapter;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.service.BaseReceiver;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.AppUtils;
import com.tordavan.office.view.SwipeMenuListView;
import com.tordavan.office.view.swipe.menu.MenuCreator;
import com.tordavan.office.view.swipe.menu.SwipeMenu;
import com.tordavan.office.view.swipe.menu.SwipeMenuItem;
import com.dorrevex.library.chat.utils.ChatMessageUtils;

import java.util.ArrayList;

/**
 * Handles clicks on row icons and on the search header, row taps, and taps on the swipe menu
 * buttons.
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener {

    private MessageDao messageDao;
    private View searchHeaderView;
    private MessageAdapter messageAdapter;
    private MessageReceiver messageReceiver;

    private SwipeMenuListView messageList;
    // 与messageAdapter共用的列表(按时间排序)，位置即列表行
    private ArrayList<PushMessage> messages = new ArrayList<>();

    @Override
    protected void initViews(View root) {
        messageList = (SwipeMenuListView) root.findViewById(R.id.screen_message_listdatas);
        messageList.setOnItemClickListener(this);
        TextView emptyView = (TextView) root.findViewById(R.id.textview);

        // Each row's swipe menu holds one item, a red delete button 90dp wide that is converted to
        // pixels for the screen.
        MenuCreator creator = new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //创建删除按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(ChatMessageUtils.dip2px(context, 90.0F));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        messageList.setMenuCreator(creator);
        messageList.setOnMenuItemClickListener(this);

        messageList.setEmptyView(emptyView);

        // The search header is inflated here but added to the list only once messages exist, in
        // onResume or when an update arrives.
        searchHeaderView = View.inflate(context, R.layout.message_item_search_layout, null);
        TextView headerView = (TextView) searchHeaderView.findViewById(R.id.message_item_search_input);
        headerView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        messageAdapter = new MessageAdapter(context, messages);
        // The adapter reports clicks on a row's type icon to onClick, and the clicked message is
        // tagged on the view.
        messageAdapter.setOnClickListener(this);
        messageList.setAdapter(messageAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_item_typeicon:
                // Only views whose tag holds a PushMessage open the sender's contact page, keyed
                // by the incoming user id.
                Object tag = v.getTag(R.id.adapter_item_tag_key);
                if (tag instanceof PushMessage) {
                    PushMessage message = (PushMessage) tag;
                    Intent intent = new Intent(context, ContactUserShowActivity.class);
                    intent.putExtra("com.tordavan.office.KEY_ID", message.attachment.incomingUserId);
                    startActivity(intent);
                }
                break;
            case R.id.message_item_search_input:
                startActivity(new Intent(context, MessageSearchActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tordavan.sns.action.ACTION_UPDATE_MESSAGE");
        filter.addAction("com.tordavan.sns.action.ACTION_UPDATE_DEL_MESSAGE");
        // Both update and delete broadcasts go to one receiver, which must be unregistered in
        // onDestroy or the context would keep a reference to it.
        context.registerReceiver(messageReceiver, filter);

        messageDao = new MessageDao(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_message_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(messageReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The search header row has no data item, so the instanceof check stops a header tap from
        // being treated as a message.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof PushMessage) {
            PushMessage message = (PushMessage) item;
            Intent intent = AppUtils.createTargetIntent(context, message);
            startActivity(intent);
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The database row is removed first, by seq, and the adapter row is removed after, by the
        // same position.
        PushMessage message = messages.get(position);
        int seq = message.seq;
        messageDao.delete(seq);
        messageAdapter.deleteMessage(position);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Messages are read again on every resume, so changes made on other screens appear when
        // the user returns.
        ArrayList<PushMessage> stored = messageDao.queryByUserMessages(LoginEntity.getLoginResult().userid);
        // The header count check keeps the search header from being added more than once.
        if (!stored.isEmpty() && messageList.getHeaderViewsCount() < 1) {
            messageList.addHeaderView(searchHeaderView);
        }
        messageAdapter.updateMessages(stored);
    }

    //接收消息
    private class MessageReceiver extends BaseReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks up the received message in the shown list by id; with no break, the last match
            // wins, and the index stays -1 when no row has that id.
            PushMessage message = intent.getParcelableExtra("com.tordavan.office.KEY_DATA");
            int index = -1;
            for (PushMessage pushMessage : messages) {
                index = pushMessage.id.equals(message.id)
                        ? messages.indexOf(pushMessage)
                        : index;
            }
            String action = intent.getAction();
            // An update first makes sure the search header exists, since the list may have been
            // empty before this message arrived.
            if (action.equals("com.tordavan.sns.action.ACTION_UPDATE_MESSAGE")) {
                if (messageList.getHeaderViewsCount() < 1) {
                    messageList.addHeaderView(searchHeaderView);
                }
                messageAdapter.updateMessages(index, message);
            }
            if (action.equals("com.tordavan.sns.action.ACTION_UPDATE_DEL_MESSAGE")) {
                // The outer fragment's context is named here because the onReceive parameter hides
                // the field of the same name.
                AppResources.showToast(MessageFragment.this.context, R.string.message_data_notfound);
                messageAdapter.deleteMessage(index);
                // The stored copy is removed by seq after the adapter row has been dropped.
                messageDao.delete(message.seq);
            }
        }
    }

}
