/*
 * Drives the DrawerArrowBase drawable from a DrawerLayout listener. Slide offsets set its progress
 * directly, while open and close fix it at 1 or 0 and swap the home button's content description.
 * syncState reads the current drawer state and installs the arrow as the action bar's up
 * indicator. Callers register this object as the drawer listener and call syncState once the
 * action bar exists and again on configuration changes.
 */
package com.tordavan.office.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * 抽屉开关：把抽屉的滑动进度交给箭头图标（0 为三横线，1 为箭头），并把图标设为工具栏的返回指示器
 */
public class DrawerToggle extends DrawerLayout.SimpleDrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final DrawerArrowBase arrow;
    private final int openDescRes;
    private final int closeDescRes;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, DrawerArrowBase arrow,
                        int openDescRes, int closeDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.arrow = arrow;
        this.openDescRes = openDescRes;
        this.closeDescRes = closeDescRes;
    }

    /**
     * 按抽屉当前是否打开设置箭头进度，并重新设置工具栏的指示器和说明文字
     */
    public void syncState() {
        // Only the drawer on the START side is checked.
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        arrow.setProgress(open ? 1f : 0f);
        ActionBar actionBar = getActionBar();
        actionBar.setHomeAsUpIndicator(arrow);
        // While the drawer is open, the description announces closing, and the reverse while it is
        // shut.
        actionBar.setHomeActionContentDescription(open ? closeDescRes : openDescRes);
    }

    private ActionBar getActionBar() {
        // The activity must be an AppCompatActivity with a support action bar, because the cast
        // and the later calls depend on it.
        return ((AppCompatActivity) activity).getSupportActionBar();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // slideOffset runs from 0 when closed to 1 when open; at 0.5 the icon is drawn halfway
        // between the three lines and the arrow.
        arrow.setProgress(slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        arrow.setProgress(1f);
        getActionBar().setHomeActionContentDescription(closeDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        arrow.setProgress(0f);
        getActionBar().setHomeActionContentDescription(openDescRes);
    }
}
