/*
 * Gives each screen a toolbar-backed action bar, a spinner progress dialog and shared back
 * handling. It also has helpers that mark a stored push message and announce it to the rest of the
 * app. Subclasses call the two-argument onCreate, which sets the layout, installs the toolbar,
 * asks isDisplayHomeAsUpEnabled and setupViews, and only then builds the dialog. The toolbar up
 * button and the back key both go through goback.
 */
package com.tordavan.office.action;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tordavan.office.R;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.PushMessage;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Read on every showProgressDialog, so a change takes effect at the next show.
     */
    private boolean isCancelable = true;

    private ProgressDialog mProgressDialog;

    /**
     * Stays null until set; the first show fills in the default loading text and keeps it.
     */
    private CharSequence message;

    public void onDialogCancel(DialogInterface dialogInterface) {

    }

    /**
     * One listener is shared by every show and forwards a cancel to the overridable
     * onDialogCancel.
     */
    private final DialogInterface.OnCancelListener onCancelListener =
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onDialogCancel(dialogInterface);
                }
            };

    protected void setProgressDialogCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    protected void setProgressMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * The dialog is created after setupViews returns, so showProgressDialog can be used only once
     * this method has finished.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutRes) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
        }
        setupViews();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    protected abstract boolean isDisplayHomeAsUpEnabled();

    protected abstract void setupViews();

    protected void showProgressDialog(){
        if (message == null) message = getString(R.string.dialog_loading_message);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(isCancelable);
        mProgressDialog.setOnCancelListener(onCancelListener);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    /**
     * A launch flagged as a notification click opens AppDoorActivity before this screen finishes,
     * so the user lands there rather than leaving the app.
     */
    private void goback(){
        boolean fromNotification = getIntent().getBooleanExtra("com.tordavan.office.KEY_ACTION_NOTICE_CLICK", false);
        if(fromNotification){
            Intent intent = new Intent(this, AppDoorActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home: {
                goback();
                break;
            }
        }
        // The home case still reaches the superclass call after goback has finished the activity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called; the finish inside goback closes the screen.
        goback();
    }

    /**
     * 更新删除信息
     */
    public void updateDelMessage(String messageId){
        // Nothing happens when no stored message has this id.
        MessageDao messageDao = new MessageDao(this);
        PushMessage pushMessage = messageDao.queryByMessageId(messageId);
        if(pushMessage!=null){
            updateMessage(messageDao, pushMessage, "com.tordavan.sns.action.ACTION_UPDATE_DEL_MESSAGE");
        }
    }

    public void updateMessage(String messageId){
        MessageDao messageDao = new MessageDao(this);
        PushMessage pushMessage = messageDao.queryByMessageId(messageId);
        if(pushMessage!=null){
            updateMessage(messageDao, pushMessage, "com.tordavan.sns.action.ACTION_UPDATE_MESSAGE");
        }
    }
    /**
     * 更新消息状态，取消通知并发送广播
     */
    private void updateMessage(MessageDao messageDao, PushMessage pushMessage, String action){
        // Sets the stored state to 1 by seq, then cancels the notification whose id is that same
        // seq, so a message and its notification share one number. The broadcast carries the whole
        // message under KEY_DATA with the caller's action.
        messageDao.updateState(pushMessage.seq, 1);
        NotificationManager mNotifyMgr =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(pushMessage.seq);
        Intent intent = new Intent(action);
        intent.putExtra("com.tordavan.office.KEY_DATA", pushMessage);
        sendBroadcast(intent);
    }
}
