/*
 * Lets the user write a message about the Article passed in the launching Intent and send it to
 * chosen receivers, which are units or persons depending on the article's receiveType. Tapping the
 * select view either reopens the selector dialog with the cached candidate list or, the first
 * time, asks NoticeService for candidates; a non-empty result opens the selector, and its
 * onChecked callback stores both lists and rebuilds the row panel. selectedItems and
 * selectedPanel's child views are kept in the same order, because the delete handler uses one
 * index for both. The send action collects receiver ids from selectedItems and submits them, and
 * one listener tells the two kinds of response apart by request tag.
 */
package com.tordavan.office.action;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.entity.Article;
import com.tordavan.office.entity.Receiver;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.NoticeService;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.util.AnimationHelper;
import com.tordavan.office.view.SelectorDialogFragment;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 发布信息界面
 */
public class SendMessageActivity extends BaseActivity implements View.OnClickListener, SelectorDialogFragment.OnDialogCheckedListener {

    /**
     * Reveals and hides animView, the container shown while at least one receiver is selected.
     */
    private AnimationHelper uiHelper;

    private EditText messageInput;
    private TextView selectView;
    private LinearLayout animView;
    private LinearLayout selectedPanel;

    /**
     * Issues both network requests; its listener is attached in onCreate and routes every result
     * back by tag.
     */
    private NoticeService messageService;

    /**
     * Each tag names one kind of request, for isFinishedRequest and cancelRequest and for telling
     * responses apart in responseListener.
     */
    private final String sendMessageTag = "teacher.tag.network.TAG_SEND_MESSAGE";
    private final String getUnitPeoplesTag = "teacher.tag.network.TAG_GET_UNIT_PEOPLES";

    /**
     * Full candidate list as last reported by the selector, so later taps reopen the dialog
     * without a network call.
     */
    private ArrayList<Parcelable> contentItems = new ArrayList<Parcelable>();
    /**
     * Chosen Receiver objects, index-aligned with the rows in selectedPanel.
     */
    private ArrayList<Parcelable> selectedItems = new ArrayList<Parcelable>();

    /**
     * 显示人员/单位选择列表
     */
    private void showSelector(ArrayList<Parcelable> items) {
        // Removing any earlier dialog with the same tag in the same transaction keeps only one
        // selector on screen, and addToBackStack lets Back undo the show.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 移除已存在的选择对话框
        Fragment prev = getSupportFragmentManager().findFragmentByTag("selector.dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        // The unit prompt is the default; only receiveType 2 switches the title to the person
        // prompt.
        int titleRes = R.string.send_message_select_unit;
        Article article = getIntent().getParcelableExtra("com.tordavan.office.KEY_DATA");
        if (article.receiveType == 2) {
            // type类型为2是指发给人员
            titleRes = R.string.send_message_select_person;
        }

        Bundle args = new Bundle();
        // The dialog reads its title and candidate list from these two keys.
        args.putInt("com.dorrevex.selector.key.TITLE", titleRes);
        args.putParcelableArrayList("com.dorrevex.selector.key.CONTENT", items);

        SelectorDialogFragment selectorFragment = SelectorDialogFragment.newInstance(args);
        selectorFragment.setOnDialogCheckedListener(this);
        selectorFragment.show(transaction, "selector.dialog");
    }

    /**
     * Appends one row per Receiver in list order and never clears the panel, so callers clear it
     * first when replacing the selection.
     */
    private void showSelectedItems(ArrayList<Parcelable> items) {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0, size = items.size(); i < size; i++) {
            Receiver item = (Receiver) items.get(i);
            // Inflated without a parent, so the row's layout params are supplied explicitly in
            // addView.
            View itemLayout = inflater.inflate(R.layout.send_message_show_item_layout, null);
            TextView nameView = (TextView) itemLayout.findViewById(R.id.message_person_name);
            nameView.setText(item.getReceivername());

            FancyButton delButton = (FancyButton) itemLayout.findViewById(R.id.message_person_delete);
            delButton.setOnClickListener(this);
            // The tag carries the Receiver so onClick can find its index in selectedItems.
            delButton.setTag(item);
            selectedPanel.addView(itemLayout, params);
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * 选择对象返回时触发
     */
    @Override
    public void onChecked(ArrayList<Parcelable> contents, ArrayList<Parcelable> selecteds) {
        // Both lists are replaced by the dialog's lists rather than merged, which is why the panel
        // is rebuilt from scratch.
        this.contentItems = contents;
        this.selectedItems = selecteds;
        // With a selection, old rows are removed before redrawing so the panel mirrors the new
        // list exactly, then the panel is revealed.
        if (!selecteds.isEmpty()) {
            if (!selectedItems.isEmpty()) {
                selectedPanel.removeAllViews();
            }
            showSelectedItems(selecteds);
            uiHelper.showAnimView(animView);
        } else {
            // Nobody chosen any more: the old rows go, as after deleting the last one.
            selectedPanel.removeAllViews();
            uiHelper.hideAnimView(animView, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.abc_send_message_select:
                /**
                 * 选择后保存了所有对象
                 */
                if (!contentItems.isEmpty()) {
                    showSelector(contentItems);
                    break;
                }
                /**
                 * 第一次加载,第一次通过接口加载
                 */
                if (messageService.isFinishedRequest(getUnitPeoplesTag)) {
                    // 获取对象单位的人员
                    setProgressMessage(getResources().getString(R.string.send_message_get_msg));
                    // 显示进度条
                    showProgressDialog();
                    // The type extra defaults to 1 when absent; together with the article id it
                    // selects which candidates the server returns.
                    int type = getIntent().getIntExtra("com.tordavan.office.KEY_TYPE", 1);
                    Article data = getIntent().getParcelableExtra("com.tordavan.office.KEY_DATA");
                    messageService.getUnitPersons(getUnitPeoplesTag, type, data.id);
                }
                break;
            case R.id.message_person_delete:
                // 移除一个选择人员
                Receiver item = (Receiver) v.getTag();
                int index = selectedItems.indexOf(item);
                selectedItems.remove(index);
                selectedPanel.removeViewAt(index);
                // Removing the last row hides the panel again.
                if (selectedItems.isEmpty()) {
                    uiHelper.hideAnimView(animView, false);
                }
                break;
        }
    }

    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener<Parcelable>() {

        @Override
        public void onResponseError(Object tag, VolleyError error) {
            // Every error dismisses the progress dialog, the toast depends on the tag, and a
            // session timeout also broadcasts the re-login action whatever the tag.
            dismissProgressDialog();
            if (tag.equals(getUnitPeoplesTag)) {
                AppResources.showToast(getApplicationContext(), R.string.send_message_get_fail_msg);
            }
            if (tag.equals(sendMessageTag)) {
                AppResources.showToast(getApplicationContext(), R.string.send_message_fail_message);
            }
            if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                Intent sessionLost = new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN");
                sendBroadcast(sessionLost);
            }
        }

        @Override
        public void onResponseComplete(Object tag, RequestMessage response) {
            // Only the send request is handled here: success closes the screen, while any other
            // code keeps the typed text so the user can retry.
            if (tag.equals(sendMessageTag)) {
                dismissProgressDialog();
                if (response.getCode() == RequestMessage.MessageCode.SUCCESSFUL) {
                    AppResources.showToast(getApplicationContext(), R.string.send_message_success_message);
                    finish();
                } else {
                    AppResources.showToast(getApplicationContext(), R.string.send_message_fail_message);
                }
            }
        }

        @Override
        public void onResponseResultArray(Object tag,
                                          ArrayList<Parcelable> response) {
            // A non-empty list opens the selector; contentItems is filled only later, when the
            // dialog reports back through onChecked. An empty list shows a toast and caches
            // nothing.
            if (tag.equals(getUnitPeoplesTag)) {
                dismissProgressDialog();
                if (!response.isEmpty()) {
                    showSelector(response);
                } else {
                    AppResources.showToast(getApplicationContext(), R.string.send_message_unpersons_msg);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_send_message_layout);
        // Registration here is paired with removal in onDestroy.
        ActivityStack.addActivity(this);
        // 初始化帮助对象
        uiHelper = new AnimationHelper(this);
        // 初始化网络请求对象
        messageService = new NoticeService(this);
        // 添加消息请求监听
        messageService.setOnResponseResultListener(responseListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 导入ActionBar菜单
        getMenuInflater().inflate(R.menu.base_editor_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        // 进度对话框取消时取消发送请求
        messageService.cancelRequest(sendMessageTag);
    }

    /**
     * Empty text is checked first, then an empty selection; either shows a toast and breaks
     * without sending.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_item_send:
                String message = messageInput.getText().toString();
                if (TextUtils.isEmpty(message)) {
                    AppResources.showToast(this, R.string.send_message_notinput_msg);
                    break;
                }
                if (selectedItems.isEmpty()) {
                    AppResources.showToast(this, R.string.send_message_unselect_person_msg);
                    break;
                }
                // 提交必须完成上一次请求
                if (messageService.isFinishedRequest(sendMessageTag)) {
                    // 设置提示语
                    setProgressMessage(getResources().getString(R.string.reply_progress));
                    // 显示进度对话框
                    showProgressDialog();
                    // 获取发送的对象
                    ArrayList<String> receivers = new ArrayList<String>();
                    // Receiver ids are sent in the order they were selected.
                    for (Parcelable p : selectedItems) {
                        receivers.add(((Receiver) p).getReceiverid());
                    }
                    Article data = getIntent().getParcelableExtra("com.tordavan.office.KEY_DATA");
                    messageService.sendMessage(sendMessageTag, data.id, receivers, message);
                }
                break;
        }
        // The superclass is called for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the label is reset from the Intent's article whenever the screen
        // becomes visible; receiveType 1 shows the unit prompt, any other value the person prompt.
        Article article = getIntent().getParcelableExtra("com.tordavan.office.KEY_DATA");
        if (article.receiveType == 1) {
            selectView.setText(R.string.send_message_select_unit);
        } else {
            selectView.setText(R.string.send_message_select_person);
        }
    }

    @Override
    public void setupViews() {
        messageInput = (EditText) findViewById(R.id.abc_send_message_text);
        selectView = (TextView) findViewById(R.id.abc_send_message_select);
        // Only the select view is wired here; each row's delete button gets its listener when the
        // row is inflated.
        selectView.setOnClickListener(this);
        animView = (LinearLayout) findViewById(R.id.linearlayout);
        selectedPanel = (LinearLayout) findViewById(R.id.abc_send_message_selected_panel);
    }
}
