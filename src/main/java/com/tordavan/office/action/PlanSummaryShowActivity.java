/*
 * Shows one weekly plan or summary, fetched by the id passed in the intent, as header texts, an
 * HTML body in a WebView and an attachment list below. loadPlanSummary shows a progress dialog and
 * sends the request through PlanService under requestTag; responseListener fills the views on a
 * result or dismisses the dialog on an error. A result also stores the replies and instructions
 * back into this activity's own intent, where onClick reads them to open the comment screen, so
 * that screen gets them only after a successful load. Tapping an attachment broadcasts a download
 * request; refresh reloads only once the previous request has finished, and destroying the
 * activity or cancelling the dialog cancels it.
 */
package com.tordavan.office.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.adapter.AttachmentAdapter;
import com.tordavan.office.entity.FileEntity;
import com.tordavan.office.entity.WeekPlan;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.PlanService;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.view.FooterContentView;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PlanSummaryShowActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, FooterContentView.OnLoadMoreListener {
    
    private FooterContentView contentPanel;
    private WebView contentWebView;
    private View emptyFooterView;
    private TextView titleView, typeView, rangeStateView, boardView, createInfoView;
    private PlanService planService;
    
    /**
     * Backing list for the attachment adapter; it is cleared and refilled on every result.
     */
    private ArrayList<FileEntity> items = new ArrayList<FileEntity>();
    private final String requestTag = "teacher.tag.network.TAG_PLAN_SHOW";
    
    /**
     * Results for other tags are ignored; a session timeout asks for a new login by broadcast
     * whatever the tag.
     */
    private BaseHttpRequest.DefaultResponseListener<WeekPlan> responseListener = new BaseHttpRequest.DefaultResponseListener<WeekPlan>() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
            }
            if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                Intent intent = new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN");
                sendBroadcast(intent);
            }
        }
        
        @Override
        public void onResponseResult(Object tag, WeekPlan response) {
            if (tag.equals(requestTag)) {
                dismissProgressDialog();
                if (response != null) {
                    titleView.setText(response.title);
                    typeView.setText(response.templateName);
                    // Example: a weekDay of "W3" and a status of "Draft" give "W3[Draft]".
                    String state = String.format("%1$s[%2$s]", response.weekDay, response.status);
                    rangeStateView.setText(state);
                    boardView.setText(String.format("所属： %s", response.addUnitName));
                    Resources resources = getResources();
                    String createTime = response.addTime;
                    // The add time is cut from the full input pattern to month-day hour:minute,
                    // dropping the year and seconds; if parsing fails, the raw string is shown
                    // unchanged.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                    try {
                        createTime = outputFormat.format(inputFormat.parse(response.addTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String createInfo = resources.getString(R.string.format_addinfo, response.addUserName, createTime);
                    createInfoView.setText(createInfo);
                    // Jsoup wraps the body fragment in a full HTML document before it is handed to
                    // the WebView as UTF-8.
                    Document document = Jsoup.parseBodyFragment(response.content);
                    contentWebView.loadData(document.html(), "text/html; charset=UTF-8", null);
                    // Clearing the items and removing any earlier empty footer keeps a refresh
                    // from stacking footers or duplicating files.
                    items.clear();
                    if (emptyFooterView != null) {
                        contentPanel.removeFooterView(emptyFooterView);
                    }
                    ArrayList<FileEntity> files = response.files;
                    if (files == null || files.isEmpty()) {
                        emptyFooterView = View.inflate(getApplicationContext(), R.layout.foolter_attachs_empty_layout, null);
                        contentPanel.addFooterView(emptyFooterView);
                    } else {
                        // A null placeholder goes first, then the files, so two files give three
                        // items; onItemClick ignores the placeholder because it is not a
                        // FileEntity.
                        items.add(null);
                        items.addAll(files);
                    }
                    
                    // A new adapter is set on each result, so the list always reflects only the
                    // latest response.
                    AttachmentAdapter attachmentAdapter = new AttachmentAdapter(PlanSummaryShowActivity.this, items);
                    contentPanel.setAdapter(attachmentAdapter);
                    // Stored on this activity's intent so onClick can pass them on later without
                    // another request.
                    getIntent().putExtra("plan.summary.replys", response.replies);
                    getIntent().putExtra("plan.summary.listInstruc", response.instructions);
                }
            }
        }
    };
    
    /**
     * The id comes from the intent extra, and the same id is used both for the request and for
     * updateMessage.
     */
    private void loadPlanSummary() {
        setProgressMessage(getResources().getString(R.string.dialog_loading_message));
        showProgressDialog();
        String id = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
        planService.getPlanSummaryShow(requestTag, id);
        updateMessage(id);
    }
    
    /**
     * Only below API level 10 does this do anything: it calls selectText by reflection, falls back
     * to emulateShiftHeld, and if both fail sends a synthetic left-shift key press to the WebView.
     */
    private void enableWebViewTextSelection() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                Method method = WebView.class.getMethod("selectText");
                method.invoke(contentWebView);
            } catch (Exception ex) {
                try {
                    Method method = WebView.class.getMethod("emulateShiftHeld");
                    method.invoke(contentWebView);
                } catch (Exception ex2) {
                    KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0,
                            0);
                    contentWebView.dispatchKeyEvent(shiftPressEvent);
                }
            }
        }
    }
    
    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_summary_show_comment:
                String id = getIntent().getStringExtra("com.tordavan.office.KEY_ID");
                ArrayList<Parcelable> replies = getIntent().getParcelableArrayListExtra("plan.summary.replys");
                ArrayList<Parcelable> instrucs = getIntent().getParcelableArrayListExtra("plan.summary.listInstruc");
                Intent intent = new Intent(this, PlanCommentManagerActivity.class);
                intent.putExtra("com.tordavan.office.KEY_ID", id);
                intent.putExtra("com.tordavan.office.KEY_COMMENT", replies);
                intent.putExtra("com.tordavan.office.KEY_INSTRUC", instrucs);
                startActivity(intent);
                break;
                
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_summary_show_layout);
        ActivityStack.addActivity(this);
        planService = new PlanService(this);
        planService.setOnResponseResultListener(responseListener);
        loadPlanSummary();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_refresh_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any request still pending under this tag is cancelled when the activity is destroyed.
        planService.cancelRequest(requestTag);
        ActivityStack.removeActivity(this);
    }
    
    @Override
    public void onDialogCancel(DialogInterface dialog) {
        // Cancelling the progress dialog also cancels the pending request.
        planService.cancelRequest(requestTag);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only FileEntity items start a download; the header, the null placeholder and footers are
        // ignored.
        Object object = parent.getItemAtPosition(position);
        if (object instanceof FileEntity) {
            FileEntity fileEntity = (FileEntity) object;
            Intent intent = new Intent();
            intent.setAction("com.tordavan.action.ACTION_DOWNLOAD");
            intent.putExtra("com.tordavan.office.KEY_DATA", fileEntity);
            sendBroadcast(intent);
        }
    }
    
    @Override
    public void onLoadMore() {
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_item_refresh:
                // A tap while a load is still running starts no second request.
                if (planService.isFinishedRequest(requestTag)) {
                    loadPlanSummary();
                }
                break;
                
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void setupViews() {
        contentPanel = (FooterContentView) findViewById(R.id.plan_summary_show_corepanel);
        contentPanel.setPullLoadEnable(2);
        contentPanel.setFooterItemClickListener(this);
        contentPanel.setOnItemClickListener(this);
        
        // The header holds every text view and the WebView, so they scroll with the attachment
        // list; it must be added before its children are looked up.
        View headerView = View.inflate(this, R.layout.plan_summary_show_header_layout, null);
        contentPanel.addHeaderView(headerView);

        titleView = (TextView) headerView.findViewById(R.id.plan_summary_show_title);
        typeView = (TextView) headerView.findViewById(R.id.plan_summary_show_type);
        rangeStateView = (TextView) headerView.findViewById(R.id.plan_summary_show_rangestate);
        boardView = (TextView) headerView.findViewById(R.id.plan_summary_show_board);
        createInfoView = (TextView) headerView.findViewById(R.id.plan_summary_show_createinfo);
        contentWebView = (WebView) headerView.findViewById(R.id.plan_summary_show_content);
        enableWebViewTextSelection();
        // WebView Settings
        contentWebView.setBackgroundColor(0);
        contentWebView.setBackgroundResource(R.drawable.boss_unipay_list_c_top);
        contentWebView.setOnCreateContextMenuListener(this);
        WebSettings settings = contentWebView.getSettings();
        // Zoom stays enabled by gesture, with no on-screen controls, and the single-column layout
        // fits the text to the screen width.
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
