/*
 * Shows one stored push message in full, looked up by the id passed under KEY_ID. setupViews binds
 * the four text views, and onStart reads the message from MessageDao on every start, fills title,
 * source, publish date and content, then passes the id to updateMessage. When no message matches
 * the id, the views keep their layout text and updateMessage is not called.
 */
package com.tordavan.office.action;

import android.os.Bundle;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.util.ParseText;

/**
 * @ClassName:MessageShowActivity
 * @Description: 消息详情
 */
public class MessageShowActivity extends BaseActivity {

    private TextView titleView;
    private TextView sourceView;
    private TextView publishDateView;
    private TextView contentView;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_message_show_layout);
        ActivityStack.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final String messageId = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
        MessageDao messageDao = new MessageDao(this);
        // Looked up again on each onStart, so returning to the screen shows what is stored at that
        // moment.
        PushMessage message = messageDao.queryByMessageId(messageId);
        if (message != null) {
            titleView.setText(message.title);
            sourceView.setText(message.source);
            // The pattern gives month-day hour:minute with no year, for example 03-07 14:05.
            publishDateView.setText(ParseText.parseTimeFormt("MM-dd HH:mm", message.publishDate));
            contentView.setText(message.content);

            updateMessage(messageId);
        }
    }

    @Override
    protected void setupViews() {
        titleView = (TextView) findViewById(R.id.message_show_title);
        sourceView = (TextView) findViewById(R.id.message_show_source);
        publishDateView = (TextView) findViewById(R.id.message_show_publish_date);
        contentView = (TextView) findViewById(R.id.message_show_content);
    }
}
