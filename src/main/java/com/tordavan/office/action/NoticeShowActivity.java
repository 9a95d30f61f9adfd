package com.tordavan.office.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.adapter.AttachmentAdapter;
import com.tordavan.office.adapter.NotifyCommentAdapter;
import com.tordavan.office.entity.Article;
import com.tordavan.office.entity.FileEntity;
import com.tordavan.office.entity.Reply;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.NoticeService;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import mehdi.sakout.fancybuttons.FancyButton;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

/**
 * 通知详情（接收人查看）：通知内容、附件、回复，以及回复通知
 */
public class NoticeShowActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private final String noticeShowTag = "teacher.tag.network.TAG_NOTICE_SHOW";
    private final String noticeReplyTag = "teacher.tag.network.TAG_NOTICE_REPLY";
    private NoticeService noticeService;

    private ListView listView;
    private TextView titleView;
    private TextView sourceView;
    private TextView dateView;
    private WebView contentWebView;
    private LinearLayout replyContainer;
    private EditText replyInput;

    private ArrayList<Reply> replies = new ArrayList<Reply>();
    private ArrayList<FileEntity> replyAttaches = new ArrayList<FileEntity>();

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_notice_show_layout);
        ActivityStack.addActivity(this);
        noticeService = new NoticeService(this);
        noticeService.setOnResponseResultListener(responseListener);
        loadNotice();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_refresh_actions, menu);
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
                loadNotice();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        noticeService.cancelRequest(noticeShowTag);
        noticeService.cancelRequest(noticeReplyTag);
    }

    /**
     * 读取通知内容，同时把本地推送消息标记为已读
     */
    private void loadNotice() {
        if (noticeService.isFinishedRequest(noticeShowTag)) {
            setProgressMessage(getString(R.string.dialog_loading_message));
            showProgressDialog();
            String id = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
            noticeService.getNoticeContent(noticeShowTag, id);
            updateMessage(id);
        }
    }

    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener<Article>() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            dismissProgressDialog();
            if (tag.equals(noticeShowTag)) {
                AppResources.showToast(getApplicationContext(), error.getMessage());
                // 通知已不存在时删除本地消息
                if (error.getErrorCode() == VolleyError.ErrorCode.SERVER_ERROR) {
                    updateDelMessage(getIntent().getStringExtra("com.tordavan.office.KEY_ID"));
                }
            }
            if (tag.equals(noticeReplyTag)) {
                AppResources.showToast(getApplicationContext(), R.string.send_message_fail_message);
            }
            if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
            }
        }

        @Override
        public void onResponseComplete(Object tag, RequestMessage message) {
            dismissProgressDialog();
            if (tag.equals(noticeReplyTag)) {
                if (message.getCode() == RequestMessage.MessageCode.SUCCESSFUL) {
                    replyInput.setText("");
                    KeyboardUtil.hideKeyboard(replyInput);
                    AppResources.showToast(getApplicationContext(), R.string.send_message_success_message);
                    // 回复成功后重新加载，显示新的回复
                    loadNotice();
                } else {
                    AppResources.showToast(getApplicationContext(), R.string.send_message_fail_message);
                }
            }
        }

        @Override
        public void onResponseResult(Object tag, Article response) {
            if (tag.equals(noticeShowTag)) {
                dismissProgressDialog();
                titleView.setText(response.title);
                sourceView.setText(response.source);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
                    dateView.setText(format.format(sdf.parse(response.publishDate)));
                } catch (ParseException e) {
                    dateView.setText(response.publishDate);
                }
                Document doc = Jsoup.parseBodyFragment(Jsoup.clean(response.content, Whitelist.relaxed()));
                contentWebView.loadData(doc.html(), "text/html; charset=UTF-8", null);

                // 第 0 行是附件数量标题
                ArrayList<FileEntity> attachments = new ArrayList<FileEntity>();
                attachments.add(null);
                if (response.attachments != null) {
                    attachments.addAll(response.attachments);
                }
                listView.setAdapter(new AttachmentAdapter(NoticeShowActivity.this, attachments));

                replies.clear();
                replyAttaches.clear();
                if (response.replies != null) {
                    replies.addAll(response.replies);
                }
                // 保留第一个子视图（标题），移除上一次的回复行
                replyContainer.removeViews(1, replyContainer.getChildCount() - 1);
                NotifyCommentAdapter replyAdapter = new NotifyCommentAdapter(NoticeShowActivity.this, replies);
                for (int i = 0; i < replies.size() && i < 3; i++) {
                    replyContainer.addView(replyAdapter.getView(i, null, replyContainer));
                }
                for (Reply reply : replies) {
                    if (reply.attachments != null) {
                        replyAttaches.addAll(reply.attachments);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notify_show_comment: // 查看全部评论及回复附件
                Intent intent = new Intent(this, NoticeCommentManagerActivity.class);
                intent.putParcelableArrayListExtra("com.tordavan.office.KEY_COMMENTS", replies);
                intent.putParcelableArrayListExtra("com.tordavan.office.KEY_ATTACHS", replyAttaches);
                startActivity(intent);
                break;
            case R.id.notice_reply_send: // 回复通知
                String content = replyInput.getText().toString();
                if (TextUtils.isEmpty(content.trim())) {
                    AppResources.showToast(this, R.string.send_message_notinput_msg);
                    break;
                }
                if (noticeService.isFinishedRequest(noticeReplyTag)) {
                    setProgressMessage(getString(R.string.reply_progress));
                    showProgressDialog();
                    String id = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
                    noticeService.replyNotice(noticeReplyTag, id, content, null);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        if (object instanceof FileEntity) {
            // 发广播让下载服务去下载附件
            Intent intent = new Intent("com.tordavan.action.ACTION_DOWNLOAD");
            intent.putExtra("com.tordavan.office.KEY_DATA", (FileEntity) object);
            sendBroadcast(intent);
        }
    }

    @Override
    protected void setupViews() {
        listView = (ListView) findViewById(R.id.notice_show_corepanel);
        listView.setOnItemClickListener(this);
        View header = View.inflate(this, R.layout.activity_notice_show_header, null);
        listView.addHeaderView(header);

        titleView = (TextView) header.findViewById(R.id.notice_show_title);
        sourceView = (TextView) header.findViewById(R.id.notice_show_source);
        dateView = (TextView) header.findViewById(R.id.notice_show_pdate);
        contentWebView = (WebView) header.findViewById(R.id.notice_show_content);
        contentWebView.setBackgroundResource(R.drawable.boss_unipay_list_c_top);
        contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        replyContainer = (LinearLayout) header.findViewById(R.id.notify_show_replyContainer);
        header.findViewById(R.id.notify_show_comment).setOnClickListener(this);

        replyInput = (EditText) findViewById(R.id.notice_reply_input);
        FancyButton sendButton = (FancyButton) findViewById(R.id.notice_reply_send);
        sendButton.setOnClickListener(this);
    }
}
