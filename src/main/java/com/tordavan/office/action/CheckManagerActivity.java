/*
 * Attendance screen made of three swipeable tabs, each a fragment in a ViewPager with a tab strip
 * linked to it. Tabs are built in onCreate. The refresh item in the action bar is passed to
 * whichever page is visible, so each fragment handles its own reload.
 */
package com.tordavan.office.action;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tordavan.office.R;
import com.tordavan.office.action.fragment.LeaveListFragment;
import com.tordavan.office.action.fragment.UncheckListFragment;
import com.tordavan.office.action.fragment.WhereGoFragment;
import com.tordavan.office.util.ActivityStack;

/**
 * <p>
 * Description:考勤管理
 * </p>
 */
public class CheckManagerActivity extends BaseActivity {
	private ViewPager viewPager;
	private FragmentPagerItemAdapter pagerAdapter;

	/**
	 * The tab order is fixed by the add calls: my records, unchecked items, then where people
	 * went. Page positions 0 to 2 follow that order.
	 */
	private void initTabs() {
		pagerAdapter = new FragmentPagerItemAdapter(
				getSupportFragmentManager(), FragmentPagerItems
						.with(this)
						.add(R.string.navigation_my_check, LeaveListFragment.class)
						.add(R.string.navigation_my_uncheck,
								UncheckListFragment.class)
						.add(R.string.navigation_people_wherego,
								WhereGoFragment.class).create());

		// The adapter must be set before the tab strip is linked, since the strip reads its tabs
		// from the pager's adapter.
		viewPager.setAdapter(pagerAdapter);
		SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.tabs);
		viewPagerTab.setViewPager(viewPager);
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_check_manager_layout);
		ActivityStack.addActivity(this);
		initTabs();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.only_refresh_actions, menu);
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
			// Forwards the refresh to the visible page
			int position = viewPager.getCurrentItem();
			android.support.v4.app.Fragment currentFragment = pagerAdapter
					.getPage(position);
			currentFragment.onOptionsItemSelected(item);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setupViews() {
		// Only the pager is looked up here; initTabs finds the tab strip itself after setupViews
		// has assigned the pager.
		viewPager = (ViewPager) findViewById(R.id.pager);
	}
}
