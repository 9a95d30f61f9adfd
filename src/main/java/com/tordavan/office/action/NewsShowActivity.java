/*
 * Loading runs through loadNews, which registers a fresh result listener on the activity's
 * NewsService, requests the article under newsShowTag and calls updateMessage with the same intent
 * id. The listener fills the header views found in setupViews, so those views must exist before a
 * result arrives. Posting a comment uses a separate NewsService under newsCommentTag. On success
 * it sets commentSent and calls loadNews again, and that reload scrolls the list to the last
 * comment. Each attachment row carries its FileEntity as a view tag, so a tap can broadcast a
 * download request for it.
 */
package com.tordavan.office.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tordavan.office.R;
import com.tordavan.office.adapter.NewsCommentAdapter;
import com.tordavan.office.entity.FileEntity;
import com.tordavan.office.entity.Notice;
import com.tordavan.office.entity.Reply;
import com.tordavan.office.service.BaseHttpRequest.DefaultResponseListener;
import com.tordavan.office.service.NewsService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.util.AnimationHelper;
import com.tordavan.office.util.ParseText;
import com.tordavan.office.view.FooterContentView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

/**
 * Shows one news item, fetched by the "com.tordavan.office.KEY_ID" intent extra, as the header of the
 * comment list, with its attachments below it and a comment box whose panel appears once the
 * article has loaded.
 */
public class NewsShowActivity extends BaseActivity {

	private TextView titleView;
	private TextView authorView;
	private WebView contentView;
	
	private LinearLayout filePanel;
	/**
	 * The article view is added to this list as a header, so the article scrolls together with the
	 * comments below it.
	 */
	private FooterContentView commentList;
	private TextView commentCountView;
	
	/**
	 * Passed to animationHelper.showAnimView only after an article result arrives.
	 */
	private LinearLayout commentPanel;
	private EditText commentInput;
	
	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_news_show_layout);
		ActivityStack.addActivity(this);
		this.animationHelper = new AnimationHelper(this);
		this.newsService = new NewsService(this);
		// The dialog is shown here and again inside loadNews, which does so only when no article
		// request under newsShowTag is still pending.
		showProgressDialog(); loadNews();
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
			// loadNews does nothing unless newsService.isFinishedRequest reports the article tag
			// as finished, so repeated taps during a load send no second request.
			loadNews();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private AnimationHelper animationHelper;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void setupViews() {
		this.commentList = (FooterContentView) findViewById(R.id.news_show_corepanel);
		this.commentList.setPullLoadEnable(2);
		
		this.commentPanel = (LinearLayout) findViewById(R.id.news_comment_panel);
		this.commentInput = (EditText) findViewById(R.id.news_comment_input);
		FancyButton sendComment = (FancyButton) findViewById(R.id.news_comment_send);
		sendComment.setOnClickListener(sendClickListener);
		
		// Inflated with no parent because addHeaderView attaches it; the title, author, WebView,
		// attachment panel and comment count are all looked up inside this header rather than in
		// the activity layout.
		View articlePanel = getLayoutInflater().inflate(R.layout.activity_news_show_header, null);
		commentList.addHeaderView(articlePanel);//设置公告的内容head
		
		this.titleView = (TextView) articlePanel.findViewById(R.id.news_show_title);
		this.authorView = (TextView) articlePanel.findViewById(R.id.news_show_auther);
		this.contentView = (WebView) articlePanel.findViewById(R.id.notice_show_content);
		
		// Has an effect only below GINGERBREAD_MR1; on newer versions it returns at once.
		configureWebView(); //配置web view
		
		this.contentView.setBackgroundColor(0);
		this.contentView.setBackgroundResource(R.color.white);
		// The activity itself supplies the context menu for long presses on the article.
		this.contentView.setOnCreateContextMenuListener(this);

		WebSettings webSettings = this.contentView.getSettings();
		// The HTML given to this WebView is first passed through Jsoup's relaxed whitelist in the
		// result listener, which drops script elements from the article body.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// SINGLE_COLUMN lays the content out to the view's width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		this.filePanel = (LinearLayout) articlePanel.findViewById(R.id.notice_show_file_panel);
		this.commentCountView = (TextView) articlePanel.findViewById(R.id.notice_show_comments);
	}
	
	private NewsService newsService;
	/**
	 * Callbacks compare their tag against these two strings and ignore results for any other tag.
	 */
	private final String newsShowTag = "teacher.tag.network.TAG_NEWS_SHOW";
	private final String newsCommentTag = "teacher.tag.network.TAG_NEWS_COMMENT";
	private void loadNews() {
		if (this.newsService.isFinishedRequest(newsShowTag)) {
			showProgressDialog(); //显示正在加载提示框信息。
			//设置当前页面结果回调函数
			this.newsService.setOnResponseResultListener(new DefaultResponseListener<Notice>() {
				@Override
				public void onResponseError(Object tag, VolleyError error) {
					if (tag.equals(newsShowTag)) {
						dismissProgressDialog();
						AppResources.showToast(getApplicationContext(), error.getMessage());
						// An expired session broadcasts the re-login action after the toast; other
						// errors only show the message.
						if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
							Intent loginActionIntent = new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN");
							sendBroadcast(loginActionIntent);
						}
						// On a server error, updateDelMessage is called with the same id that the
						// request used.
						if (error.getErrorCode() == VolleyError.ErrorCode.SERVER_ERROR) {
							String id = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
							updateDelMessage(id);
						}
					}
				}
				
				@Override
				public void onResponseResult(Object tag, Notice news) {
					if (tag.equals(newsShowTag)) {
						dismissProgressDialog();
						if (null != news) {
							titleView.setText(news.title);
							authorView.setText(String.format(Locale.getDefault(), "编辑：%s %s发布", 
									news.addUserName, news.sendTime));
							
							// Cleaning keeps formatting tags allowed by the relaxed whitelist and
							// removes everything else. Reparsing as a body fragment makes html()
							// return a complete document for the WebView.
							Document html = Jsoup.parseBodyFragment(Jsoup.clean(news.content, Whitelist.relaxed()));
							// With a null encoding, loadData treats the string as plain text
							// rather than base64; the charset in the MIME type keeps Chinese text
							// intact.
							contentView.loadData(html.html().trim(), "text/html; charset=UTF-8", null);
							animationHelper.showAnimView(commentPanel);
							
							ArrayList<FileEntity> attachs = news.attachments;
							if (attachs != null && !attachs.isEmpty()) { //附件显示
								// Old rows are cleared so that a refresh does not add a second
								// copy of each attachment.
								filePanel.removeAllViews();
								Drawable defaultDrawable = getResources().getDrawable(R.drawable.office_file_jpg);
								// The default icon's intrinsic size is passed to Glide's override,
								// so image thumbnails come out the same size as the file-type
								// icons.
								int width = defaultDrawable.getIntrinsicWidth();
								int height = defaultDrawable.getIntrinsicHeight();
								
								LayoutInflater inflater = getLayoutInflater();
								for (FileEntity attach : attachs) { //添加附件内容展示
									// Inflated against filePanel for its layout params but not
									// attached; the next line adds the row itself.
									View view = inflater.inflate(R.layout.activity_news_show_file_item, filePanel, false);
									filePanel.addView(view);

									ImageView icon = (ImageView) view.findViewById(R.id.news_file_icon);
									TextView name = (TextView) view.findViewById(R.id.news_file_name);
									TextView size = (TextView) view.findViewById(R.id.news_file_size);
									view.setTag(R.id.adapter_item_tag_key, attach);
									view.setOnClickListener(fileClickListener);

									String fileName = attach.name;
									// The extension keeps its dot: "plan.v2.PDF" gives ".PDF", and
									// a name with no dot gives "", which falls through to the
									// unknown-file icon.
									int dotIndex = fileName.lastIndexOf(".");
									String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
									
									int imageId = R.drawable.office_file_unknow;
						            if (AppResources.officeFileIcons.containsKey(extension)) {
						            	imageId = AppResources.officeFileIcons.get(extension);
						            }

						            // matches() must cover the whole extension and is
						            // case-sensitive, so ".png" loads a thumbnail while ".PNG"
						            // uses the icon map.
						            if (extension.matches("\\.(jpg|gif|bmp|jpeg|png)")) {
						            	String url = attach.path;
						        		// Loads the attachment path as a bitmap. The default jpg
						        		// icon is shown while it loads and if it fails.
						        		Glide.with(getApplicationContext()).
						        		load(url).asBitmap().placeholder(R.drawable.office_file_jpg).
						        		error(R.drawable.office_file_jpg).
						        		centerCrop().fitCenter().override(width, height).
						        		into(icon);
									} else {
										icon.setImageResource(imageId);
									}
						            name.setText(fileName);
						            size.setText(ParseText.formatCalculateResult(attach.size));
								}
							}
							
							ArrayList<Reply> comments = news.replies;
							if (comments != null && !comments.isEmpty()) { //评论
								// For example, three replies show "评论（3）". When there are none,
								// the count text keeps its previous value.
								commentCountView.setText(String.format(Locale.getDefault(), "评论（%d）", comments.size()));
								
								NewsCommentAdapter adapter = new NewsCommentAdapter(NewsShowActivity.this, comments);
								commentList.setAdapter(adapter);
								// commentSent stays true after a successful post, so this and any
								// later reload jump to the last comment.
								if (commentSent) {
									commentList.setSelection(adapter.getCount() - 1);
								}
							} else {
								// A null adapter removes comment rows left from an earlier load.
								commentList.setAdapter(null);
							}
						}
					}
				}
			});
			
			String id = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
			this.newsService.getNewsContent(newsShowTag, id);
			// updateMessage runs as soon as the request is sent, whatever the result turns out to
			// be.
			updateMessage(id);
		}
	}
	
	/**
	 * Below GINGERBREAD_MR1, calls selectText on the WebView by reflection. If that throws, it
	 * tries emulateShiftHeld, and if that also throws, it dispatches a synthetic left-shift
	 * key-down.
	 */
	private void configureWebView() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			try { //Use selectText reflexively
				Method select = WebView.class.getMethod("selectText");
				select.invoke(contentView);	
			} catch (Exception ex) {
				try { //Use emulateShiftHeld reflexively
					Method select = WebView.class.getMethod("emulateShiftHeld");
					select.invoke(contentView);
				} catch (Exception exx) {
					KeyEvent shiftPressEvent = new KeyEvent(0,0, 
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
					contentView.dispatchKeyEvent(shiftPressEvent);
				}
			}
		}
	}
	
	/**
	 * Set by the comment listener and read by the article listener to decide whether to scroll to
	 * the newest comment.
	 */
	private boolean commentSent = false;
	private View.OnClickListener sendClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String id = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
			Editable input = commentInput.getText();

			// A separate instance with its own listener, leaving the article listener on the
			// activity's newsService in place.
			NewsService newsService = new NewsService(NewsShowActivity.this);
			newsService.setOnResponseResultListener(new DefaultResponseListener<Reply>() {
				@Override
				public void onResponseError(Object tag, VolleyError error) {
					// The dialog is dismissed for any error tag before the tag is checked.
					dismissProgressDialog();
					if (tag.equals(newsCommentTag)) {
						KeyboardUtil.hideKeyboard(commentInput); //隐藏键盘
						commentSent = false; //发送失败，当前处于未发送状态
						AppResources.TastyToast(getApplicationContext(), R.string.send_message_fail_message, 1);
					}
				}
				
				@Override
				public void onResponseResult(Object tag, Reply result) {
					if (tag.equals(newsCommentTag)) {
						dismissProgressDialog();
						if (null != result) {
							// The input is cleared only when the server returns a reply object; a
							// null result leaves the typed text and the keyboard as they are.
							commentInput.setText(""); //恢复评论输入框输入框状态
							KeyboardUtil.hideKeyboard(commentInput); //隐藏键盘
							AppResources.TastyToast(getApplicationContext(), R.string.send_message_success_message, 1);
							commentSent = true; //发送成功，处于已经发送状态
							// The reload shows the progress dialog again and rebuilds the comment
							// adapter from the fresh replies.
							loadNews(); //发送评论成功后，刷新列表
						}
					}
				}
			});
			
			setProgressMessage(getResources().getString(R.string.reply_progress));
			showProgressDialog();
			// The raw text is sent as typed; an empty box is not checked here.
			newsService.replyNews(newsCommentTag, id, input.toString());
		}
	};
	
	private View.OnClickListener fileClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was set when the row was built in the article listener, so every attachment
			// row carries a FileEntity.
			FileEntity file = (FileEntity) v.getTag(R.id.adapter_item_tag_key);
			Intent downloadIntent = new Intent();
			downloadIntent.setAction("com.tordavan.action.ACTION_DOWNLOAD");
			downloadIntent.putExtra("com.tordavan.office.KEY_DATA", file);
			sendBroadcast(downloadIntent);
		}
	};
}
