/*
 * Shows one notice to an administrator. On create it asks NoticeService for the notice content,
 * using the id in the launching intent. The response listener then fills a header above an
 * attachment list: title, source, date, the sanitized HTML body and up to three replies. The
 * activity's own intent serves as shared state: the listener stores the fetched article, the
 * replies and the reply attachments as extras, and the click handlers read them back to start the
 * comment, send-message and monitoring screens. Tapping an attachment broadcasts a download
 * request, and cancelling the progress dialog cancels the pending request.
 */
package com.tordavan.office.action;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.entity.Article;
import com.tordavan.office.entity.FileEntity;
import com.tordavan.office.entity.Reply;
import com.tordavan.office.service.NoticeService;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.util.AnimationHelper;
import com.tordavan.office.view.FooterContentView;
import com.tordavan.office.adapter.AttachmentAdapter;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

/**
 * 通知详情（管理员查看）
 */

public class ShowAdminActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, FooterContentView.OnLoadMoreListener {
    /**
     * Tag sent with every request from this screen; both listener callbacks act only when the
     * incoming tag equals it, and onDialogCancel uses it to name the request to cancel.
     */
    private final String requestTag = "teacher.tag.network.TAG_MANAGER_NOTICE_SHOW";
    private NoticeService noticeService;
    private FooterContentView listView;

    private TextView titleView;
    private TextView sourceView;
    private TextView dateView;
    private WebView contentWebView;
    private LinearLayout replyContainer;
    private View emptyAttachView;
    private FancyButton unreplySendButton;

    /**
     * Backing list handed to the AttachmentAdapter; after each response it holds the article's
     * files with a null placed at index 0.
     */
    private ArrayList<FileEntity> attachments;

    public ShowAdminActivity() {
        attachments = new ArrayList<FileEntity>();
    }

    /**
     * A fetch starts only when the service reports the tagged request finished, so repeated
     * refresh taps do not stack requests; the progress dialog shown here is dismissed in either
     * listener callback.
     */
    private void loadNoticeContent() {
        if (noticeService.isFinishedRequest(requestTag)) {
            showProgressDialog();
            String articleId = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
            noticeService.getAdminNoticeContent(requestTag, articleId);
        }
    }


    /**
     * Reads the article that the response listener cached in this activity's intent; if that extra
     * is absent, for example before the first successful load, the tap does nothing. sendStatus is
     * 1 from the unread button and 2 from the unreplied button.
     */
    private void openSendMessage(int sendStatus) {
        Article notify = getIntent().getParcelableExtra(
                "notify.model");
        if (notify != null) {
            Intent intent = new Intent(this, SendMessageActivity.class);
            intent.putExtra("com.tordavan.office.KEY_DATA", notify);
            intent.putExtra("com.tordavan.office.KEY_TYPE", sendStatus);

            startActivity(intent);
        }
    }

    /**
     * Fills one inflated reply row: the reply text, a publisher line built from the format string
     * with name and time, a platform icon looked up by fromType, and a 1-based floor label, so
     * position 0 shows "1楼".
     */
    private void bindReplyView(View view, Reply reply, int position) {
        TextView contentText = (TextView) view.findViewById(R.id.notify_show_comment_content);
        TextView pubinfoText = (TextView) view.findViewById(R.id.notify_show_comment_publishinfo);
        TextView floorsText = (TextView) view.findViewById(R.id.notify_show_comment_floors);

        contentText.setText(reply.content);
        pubinfoText.setText(getString(R.string.format_comment_pubinfo, reply.trueName, reply.time));
        // 未知终端类型不显示图标
        Integer platformIcon = AppResources.platformIcons.get(reply.fromType);
        pubinfoText.setCompoundDrawablesWithIntrinsicBounds(platformIcon == null ? 0 : platformIcon, 0, 0, 0);
        floorsText.setText(String.format(Locale.getDefault(), "%d楼", position + 1));
    }

    /**
     * 去除低版本系统中 webview 长按文本时的选中状态
     */
    private void disableWebViewSelection() {
        // Runs only below API 10; the reflective calls are tried in turn, and each one that throws
        // falls through to the next fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                Class<WebView> wv = WebView.class;
                Method method = wv.getMethod("selectText");
                method.invoke(this);
            } catch (Exception e) {
                try {
                    Class<WebView> wv = WebView.class;
                    Method method = wv.getMethod("emulateShiftHeld");
                    method.invoke(this);
                } catch (Exception e2) {
                    KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
                    shiftPressEvent.describeContents();
                }
            }
        }
    }


    @SuppressWarnings("unchecked")
    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener<Article>() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                AppResources.showToast(getApplicationContext(), error.getMessage());
                if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) { // sessionId过期，发广播重新登录
                    sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
                }
                // A server error shows a second toast after the one carrying the error message.
                if (error.getErrorCode() == VolleyError.ErrorCode.SERVER_ERROR) {
                    AppResources.TastyToast(getApplicationContext(), R.string.server_exception, 2);
                }
            }
        }

        @Override
        public void onResponseResult(Object tag, Article response) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                if (response != null) {
                    // publishDate is parsed as "yyyy-MM-dd HH:mm:ss" text and shown in the Chinese
                    // year/month/day pattern, which drops the seconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());

                    // Caches the article in the intent so that openSendMessage can forward it
                    // later.
                    getIntent().putExtra("notify.model", response);

                    titleView.setText(response.title);
                    sourceView.setText(response.source);

                    // The body is cleaned with jsoup's relaxed whitelist, which strips script
                    // elements and event-handler attributes, then reparsed as a full document
                    // before loading into the WebView.
                    Document doc = Jsoup.parseBodyFragment(Jsoup.clean(response.content, Whitelist.relaxed()));
                    contentWebView.loadData(doc.html(), "text/html; charset=UTF-8", null);

                    // If the date cannot be parsed, dateView keeps its previous text and the rest
                    // of the response still renders.
                    try {
                        dateView.setText(format.format(sdf.parse(response.publishDate)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    ArrayList<FileEntity> tmpAttaches = response.attachments;
                    // Cleared before refilling so that a refresh does not duplicate attachments.
                    attachments.clear();

                    // Any empty-state footer from an earlier response is removed first, so at most
                    // one is attached at a time.
                    if (emptyAttachView != null)
                        listView.removeFooterView(emptyAttachView);

                    if (tmpAttaches != null && !tmpAttaches.isEmpty()) {
                        attachments.addAll(tmpAttaches);
                    } else {
                        emptyAttachView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.foolter_attachs_empty_layout, null);
                        listView.addFooterView(emptyAttachView);
                    }
                    // The null goes in after filling, so two files give [null, f1, f2] and no
                    // files give [null].
                    attachments.add(0, null);

                    AttachmentAdapter adapter = new AttachmentAdapter(ShowAdminActivity.this, attachments);
                    listView.setAdapter(adapter);

                    ArrayList<Reply> replies = response.replies;
                    getIntent().putExtra("n.show.replys", replies);
                    // Keeps the first child of replyContainer and drops the reply rows added by a
                    // previous response; the container must already hold at least one child.
                    replyContainer.removeViews(1, replyContainer.getChildCount() - 1);

                    if (replies != null && !replies.isEmpty()) {
                        // Caps the shown replies at three: 5 replies give max 3, and 2 replies
                        // give max 2.
                        int max = replies.size();
                        if (max < 3)
                            max = replies.size();
                        else
                            max = 3;

                        for (int i = 0; i < max; i++) {
                            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.notify_show_item_layout, null);
                            bindReplyView(v, replies.get(i), i);
                            replyContainer.addView(v);
                        }
                    }

                    // Collects the attachments of every reply, not only the three shown, for the
                    // comment screen.
                    ArrayList<FileEntity> replyAttaches = new ArrayList<>();
                    if (replies != null) {
                        for (Reply reply : replies) {
                            List<FileEntity> tmpAttach = reply.attachments;
                            if (tmpAttach != null && !tmpAttach.isEmpty()) {
                                replyAttaches.addAll(tmpAttach);
                            }
                        }
                    }
                    // The unreplied-send button is hidden unless mustReply is exactly 1.
                    if (response.mustReply != 1)
                        new AnimationHelper(ShowAdminActivity.this).hideView(unreplySendButton, false);
                    // 缓存附件信息，点评论按钮时使用：
                    getIntent().putExtra("n.reply.attachs", replyAttaches);
                }
            }
        }
    };

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The comment branch forwards the extras cached by the listener; before any response
        // arrives they are null and are passed on as null.
        switch (v.getId()) {
            case R.id.notify_show_comment: // 点评论
                ArrayList<Reply> replies = getIntent().getParcelableArrayListExtra("n.show.replys");
                ArrayList<FileEntity> replyAttaches = getIntent().getParcelableArrayListExtra("n.reply.attachs");
                Intent intent = new Intent(this, NoticeCommentManagerActivity.class);
                intent.putExtra("com.tordavan.office.KEY_COMMENTS", replies);
                intent.putExtra("com.tordavan.office.KEY_ATTACHS", replyAttaches);
                startActivity(intent);
                break;
            case R.id.notify_show_admin_unread_sendmsg: // 未读发送消息：
                openSendMessage(1);
                break;
            case R.id.notify_show_admin_unreply_sendmsg: // 未回复发送消息：
                openSendMessage(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.notice_show_admin_layout);
        ActivityStack.addActivity(this);
        noticeService = new NoticeService(this);
        // The listener is registered before the first request so that its response has a receiver.
        noticeService.setOnResponseResultListener(responseListener);
        loadNoticeContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.screen_notify_adming_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        noticeService.cancelRequest(requestTag);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only FileEntity items trigger a download; the null placeholder at index 0 fails the
        // instanceof check and is ignored.
        Object object = parent.getItemAtPosition(position);
        if (object instanceof FileEntity) {
            FileEntity info = (FileEntity) object;
            // 发广播让下载服务去下载附件
            Intent intent = new Intent();
            intent.setAction("com.tordavan.action.ACTION_DOWNLOAD");
            intent.putExtra("com.tordavan.office.KEY_DATA", info);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_item_refresh: // 刷新
                loadNoticeContent();
                break;
            case R.id.actionbar_item_monitoring: // 圈阅情况
                // The monitoring screen receives the same article id that the content request
                // used.
                String articleId = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
                Intent intent = new Intent(this, MonitoringActivity.class);
                intent.putExtra("com.tordavan.office.KEY_ID", articleId);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void setupViews() {
        listView = (FooterContentView) findViewById(R.id.notify_show_admin_corepanel);
        listView.setPullLoadEnable(2);
        listView.setFooterItemClickListener(this);
        listView.setOnItemClickListener(this);

        // The header carries the article and reply views and scrolls together with the attachment
        // list.
        View header = View.inflate(this, R.layout.activity_notice_show_header, null);
        listView.addHeaderView(header);

        titleView = (TextView) header.findViewById(R.id.notice_show_title);
        sourceView = (TextView) header.findViewById(R.id.notice_show_source);
        dateView = (TextView) header.findViewById(R.id.notice_show_pdate);
        contentWebView = (WebView) header.findViewById(R.id.notice_show_content);

        disableWebViewSelection();
        contentWebView.setBackgroundColor(0);
        contentWebView.setBackgroundResource(R.drawable.boss_unipay_list_c_top);
        contentWebView.setOnCreateContextMenuListener(this);
        WebSettings settings = contentWebView.getSettings();
        // JavaScript is on, but the only content this screen loads is HTML already passed through
        // jsoup's relaxed cleaning in the response listener.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        replyContainer = (LinearLayout) header.findViewById(R.id.notify_show_replyContainer);
        TextView commentButton = (TextView) header.findViewById(R.id.notify_show_comment);
        commentButton.setOnClickListener(this);

        // Both send buttons are looked up in the activity layout rather than in the list header.
        FancyButton unreadSendButton = (FancyButton) findViewById(R.id.notify_show_admin_unread_sendmsg);
        unreadSendButton.setOnClickListener(this);

        unreplySendButton = (FancyButton) findViewById(R.id.notify_show_admin_unreply_sendmsg);
        unreplySendButton.setOnClickListener(this);
    }
}
