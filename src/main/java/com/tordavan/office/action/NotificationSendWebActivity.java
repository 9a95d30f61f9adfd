package com.tordavan.office.action;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tordavan.office.R;
import com.tordavan.office.util.ActivityStack;
import com.dorrevex.library.hybrid.actions.tabs.TabWebFragment;

/**
 * 发送通知(网页)：标题和地址来自KEY_TOOLBAR_TITLE、KEY_TOOLBAR_URL，页面由TabWebFragment显示
 */
public class NotificationSendWebActivity extends BaseActivity {

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_notification_send_web_layout);
        ActivityStack.addActivity(this);
        getSupportActionBar().setTitle(getIntent().getStringExtra("com.dorrevex.hybrid.KEY_TOOLBAR_TITLE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void setupViews() {
        // 重建时页面已由FragmentManager恢复
        if (getSupportFragmentManager().findFragmentById(R.id.notification_send_web_content) == null) {
            Bundle arguments = new Bundle();
            arguments.putString("com.dorrevex.hybrid.KEY_TAB_URL", getIntent().getStringExtra("com.dorrevex.hybrid.KEY_TOOLBAR_URL"));
            Fragment fragment = new TabWebFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.notification_send_web_content, fragment).commit();
        }
    }
}
