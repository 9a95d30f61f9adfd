/*
 * Reuses LeaveShowActivity for the reviewer. It forces IS_UNCHECK to true before the parent's
 * onCreate runs, and it lets a CheckDecision add its menu items and handle a selection before the
 * parent's own menu code.
 */
package com.tordavan.office.action;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * 审核请假申请: 显示申请(不带申请人的修改、删除按钮), 由菜单提交通过或不通过
 */
public class UnCheckLeaveShowActivity extends LeaveShowActivity {

    private CheckDecision decision;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 推送打开时没有此参数, 审核界面总是隐藏申请人的按钮
        getIntent().putExtra("IS_UNCHECK", true);
        super.onCreate(savedInstanceState);
        decision = new CheckDecision(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        decision.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The decision sees every item first, and the parent still handles it afterwards.
        decision.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }
}
