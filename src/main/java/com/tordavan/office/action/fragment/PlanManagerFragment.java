/*
 * Builds a two-tab screen: a ViewPager filled by a FragmentPagerItemAdapter that holds
 * SharedMePlanFragment and SharedPlanFragment, with a SmartTabLayout bound to it. It also adds an
 * options menu whose refresh item is handed on to whichever page is showing. The pager and adapter
 * fields are set in initViews and read later by onOptionsItemSelected, so the menu handler needs
 * the views to have been built first.
 */
package com.tordavan.office.action.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.tordavan.office.R;

/**
 *
 * <p>教案管理主页</p>
 *
 */

public class PlanManagerFragment extends BaseFragment {

    private FragmentPagerItemAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sharedplan_manager_layout, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The pages are fragments nested in this one, so the child fragment manager holds them.
        // Tab order follows the add calls, so index 0 is SharedMePlanFragment and index 1 is
        // SharedPlanFragment.
        pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(),
                FragmentPagerItems.with(context)
                        .add(R.string.navigation_share_me, SharedMePlanFragment.class)
                        .add(R.string.navigation_my_shared, SharedPlanFragment.class)
                        .create());
        viewPager.setAdapter(pagerAdapter);
        SmartTabLayout tabLayout = (SmartTabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked and the refresh item never shows.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.only_refresh_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The refresh action is forwarded to the current page's own onOptionsItemSelected, so with
        // tab 1 showing it reaches the SharedPlanFragment instance; other items only go to the
        // superclass.
        if (itemId == R.id.actionbar_item_refresh) {
            int currentIdx = viewPager.getCurrentItem();
            pagerAdapter.getPage(currentIdx).onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
