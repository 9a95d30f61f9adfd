package com.tordavan.office.action;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tordavan.office.R;
import com.tordavan.office.adapter.DrawerMenuAdapter;
import com.tordavan.office.adapter.DrawerMenuAdapter.DrawerMenuItem;
import com.tordavan.office.action.fragment.DepartPlanFragment;
import com.tordavan.office.action.fragment.DisciplinePlanFragment;
import com.tordavan.office.action.fragment.MyPlanFragment;
import com.tordavan.office.action.fragment.OtherPlanFragment;
import com.tordavan.office.action.fragment.PlanManagerFragment;
import com.tordavan.office.action.fragment.PlanSummaryFragment;
import com.tordavan.office.action.fragment.PlanSummaryFragment2;
import com.tordavan.office.action.fragment.UnitPlanFragment;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.view.DrawerArrowBase;
import com.tordavan.office.view.DrawerToggle;

import java.util.ArrayList;

/**
 * 教师工作周计划/工作周总结 管理
 */
public class PlanSummaryManagerActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    
    /**
     * The fragment now shown in the container, or null before the first showFragment call. It is
     * compared by identity, so picking the entry that is already shown does nothing.
     */
    private Fragment currentFragment;
    private DrawerLayout drawerLayout;
    private LinearLayout leftDrawer;
    private DrawerToggle drawerToggle;
    private ActionBar actionBar;
    private DrawerMenuAdapter navigationAdapter;
    /**
     * Title restored when the drawer closes. It starts as the my-plan title to match the fragment
     * that onCreate shows first.
     */
    private int titleResId = R.string.navigation_my_plan;
    
    /**
     * List order gives each entry its drawer position. The discipline entry is added last, and
     * only when the stored primary key equals the fixed value below, so the list has either seven
     * or eight entries.
     */
    private ArrayList<DrawerMenuItem> buildNavigationItems() {
        ArrayList<DrawerMenuItem> items = new ArrayList<DrawerMenuAdapter.DrawerMenuItem>();
        DrawerMenuItem plan = new DrawerMenuItem();
        plan.title = R.string.navigation_my_plan;
        plan.normalIcon = R.drawable.my_plan_normal;
        plan.selectedIcon = R.drawable.my_plan_pressed;
        items.add(plan);
        DrawerMenuItem reportOfDepartment = new DrawerMenuItem();
        reportOfDepartment.title = R.string.navigation_department_plan;
        reportOfDepartment.normalIcon = R.drawable.department_plan_normal;
        reportOfDepartment.selectedIcon = R.drawable.department_plan_pressed;
        items.add(reportOfDepartment);
        DrawerMenuItem reportOfBureau = new DrawerMenuItem();
        reportOfBureau.title = R.string.navigation_unit_plan;
        reportOfBureau.normalIcon = R.drawable.unit_plan_normal;
        reportOfBureau.selectedIcon = R.drawable.unit_plan_pressed;
        items.add(reportOfBureau);
        DrawerMenuItem leaderPlan = new DrawerMenuItem();
        leaderPlan.title = R.string.navigation_other_plan;
        leaderPlan.normalIcon = R.drawable.other_plan_normal;
        leaderPlan.selectedIcon = R.drawable.other_plan_pressed;
        items.add(leaderPlan);
        DrawerMenuItem report = new DrawerMenuItem();
        report.title = R.string.navigation_report_me;
        report.normalIcon = R.drawable.report_me_normal;
        report.selectedIcon = R.drawable.report_me_pressed;
        items.add(report);
        DrawerMenuItem share = new DrawerMenuItem();
        share.title = R.string.navigation_share_me;
        share.normalIcon = R.drawable.share_me_normal;
        share.selectedIcon = R.drawable.share_me_pressed;
        items.add(share);
        DrawerMenuItem attention = new DrawerMenuItem();
        attention.title = R.string.navigation_my_attention;
        attention.normalIcon = R.drawable.my_attention_normal;
        attention.selectedIcon = R.drawable.my_attention_pressed;
        items.add(attention);
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when the key was never stored, and then the discipline entry is left out.
        String primaryKey = sp.getString("com.common.library.config.ip.primarykey", null);
        if (primaryKey != null && primaryKey.equals("8a8084b04591cc410145ca5ca50e0120")) {
            DrawerMenuItem communityPlan = new DrawerMenuItem();
            communityPlan.title = R.string.navigation_discipline_plan;
            communityPlan.normalIcon = R.drawable.discipline_plan_normal;
            communityPlan.selectedIcon = R.drawable.discipline_plan_pressed;
            items.add(communityPlan);
        }
        
        return items;
    }
    
    /**
     * The tag is a fragment class name. It is used both as the FragmentManager tag and as the
     * class to instantiate. savedInstanceState becomes the new fragment's arguments. Fragments are
     * hidden rather than removed, so each one keeps its state and is reused by tag later.
     */
    private void showFragment(String tag, Bundle savedInstanceState) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(getApplicationContext(), tag, savedInstanceState);
        }
        if (currentFragment != fragment) {
            FragmentTransaction transaction = manager.beginTransaction();
            // First call: after a restore the manager already holds the fragments it saved, which
            // are hidden and this one shown; otherwise there is nothing to hide yet.
            if (currentFragment == null) {
                for (Fragment restored : manager.getFragments()) {
                    transaction.hide(restored);
                }
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    transaction.add(R.id.plansummary_views_container, fragment, tag);
                }
            } else if (!fragment.isAdded()){
                transaction.hide(currentFragment).add(R.id.plansummary_views_container, fragment, tag);
                // Hiding does not pause a fragment, so the outgoing fragment's onPause is called
                // directly.
                currentFragment.onPause();
            } else {
                transaction.hide(currentFragment).show(fragment);
                currentFragment.onPause();
                // An already-added fragment being shown again gets onAttach and onResume called by
                // hand, so its resume logic runs on each switch back.
                fragment.onAttach(this);
                fragment.onResume();
            }
            // This does not throw if the activity state was already saved, but the change may then
            // be lost on restore.
            transaction.commitAllowingStateLoss();
            // Recorded so the next switch hides this fragment.
            currentFragment = fragment;
        }
    }
    
    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plansummary_manager_back:
                finish();
                break;
            
            default:
                break;
        }
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_summary_manager_layout);
        ActivityStack.addActivity(this);
        actionBar = getSupportActionBar();
        showFragment(MyPlanFragment.class.getName(), savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        navigationAdapter.setSelectedPosition(position);
        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
        }
        Object item = parent.getItemAtPosition(position);
        if (item instanceof DrawerMenuItem) {
            DrawerMenuItem drawerMenuItem = (DrawerMenuItem)item;
            titleResId = drawerMenuItem.title;
            actionBar.setTitle(drawerMenuItem.title);
            String tag = MyPlanFragment.class.getName();
            // This switches on the title resource id, so each entry's title must stay unique. An
            // unknown title falls back to my-plan.
            switch (drawerMenuItem.title) {
                case R.string.navigation_department_plan: {
                    tag = DepartPlanFragment.class.getName();
                    break;
                }
                case R.string.navigation_discipline_plan: {
                    tag = DisciplinePlanFragment.class.getName();
                    break;
                }
                case R.string.navigation_my_attention: {
                    tag = PlanSummaryFragment2.class.getName();
                    break;
                }
                case R.string.navigation_my_plan: {
                    tag = MyPlanFragment.class.getName();
                    break;
                }
                case R.string.navigation_other_plan: {
                    tag = OtherPlanFragment.class.getName();
                    break;
                }
                case R.string.navigation_report_me: {
                    tag = PlanSummaryFragment.class.getName();
                    break;
                }
                case R.string.navigation_share_me: {
                    tag = PlanManagerFragment.class.getName();
                    break;
                }
                case R.string.navigation_unit_plan: {
                    tag = UnitPlanFragment.class.getName();
                    break;
                }
                
                default:
                    break;
            }
            // Fragments opened from the menu get no arguments.
            showFragment(tag, null);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home button toggles the drawer and consumes the event.
                if (drawerLayout.isDrawerOpen(leftDrawer)) {
                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    drawerLayout.openDrawer(leftDrawer);
                }
                bool = true;
                break;
            }
            default:
                bool = super.onOptionsItemSelected(item);
                break;
        }
        return bool;
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer state after any restore.
        drawerToggle.syncState();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true, so on the very first start the drawer opens with the overview
        // title, and the flag is then stored as false. Every later start sets the title of the
        // entry last picked.
        boolean init = sp.getBoolean("plan.summary.manager.init.open", true);
        if (init) {
            drawerLayout.openDrawer(leftDrawer);
            actionBar.setTitle(R.string.navigation_plan_summary);
            sp.edit().putBoolean("plan.summary.manager.init.open", false).apply();
        } else {
            actionBar.setTitle(titleResId);
        }
    }
    
    @Override
    protected void setupViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = (LinearLayout) findViewById(R.id.plansummary_left_drawer);
        ListView indicatorView = (ListView) findViewById(R.id.plansummary_centerview_indicator);
        // The arrow is always drawn left-to-right, whatever the layout direction.
        DrawerArrowBase base = new DrawerArrowBase(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        drawerToggle = new DrawerToggle(this, drawerLayout, base, R.string.drawer_open, R.string.drawer_close) {
            @SuppressLint("NewApi")
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Shows the title of the last picked entry again. Opening the drawer switches to
                // the overview title.
                actionBar.setTitle(titleResId);
                invalidateOptionsMenu();
            }
            @SuppressLint("NewApi")
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                actionBar.setTitle(R.string.navigation_plan_summary);
            }
        };
        // Without this the toggle gets no slide or open/close events, and its arrow and titles
        // would not update.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationAdapter = new DrawerMenuAdapter(this, buildNavigationItems());
        indicatorView.setAdapter(navigationAdapter);
        indicatorView.setOnItemClickListener(this);
    }
}
