/*
 * Shows comments and instructions as two swipeable tabs over one ViewPager, with a SmartTabLayout
 * strip. setupViews finds the pager. setupPager, called from onCreate, builds a
 * FragmentPagerItemAdapter whose two pages receive the activity's intent extras as their
 * arguments, so it needs viewPager to be assigned already.
 */
package com.tordavan.office.action;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tordavan.office.R;
import com.tordavan.office.action.fragment.InstructionListFragment;
import com.tordavan.office.action.fragment.PlanCommentFragment;
import com.tordavan.office.util.ActivityStack;

/**
 * 计划评论：评论列表（可发表评论）和领导批示两个标签页，两页都以启动时的 extras
 * （KEY_ID、KEY_COMMENT、KEY_INSTRUC）作参数
 */
public class PlanCommentManagerActivity extends BaseActivity {

	private ViewPager viewPager;

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_plan_comment_manager_layout);
		ActivityStack.addActivity(this);
		setupPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	@Override
	protected void setupViews() {
		this.viewPager = (ViewPager) findViewById(R.id.pager);
	}

	private void setupPager() {
		// One Bundle serves as the arguments for both pages. getExtras returns null when the
		// intent carries no extras.
		Bundle args = getIntent().getExtras();
		FragmentPagerItems pages = FragmentPagerItems.with(this)
				.add(R.string.label_plan_comment, PlanCommentFragment.class, args)
				.add(R.string.label_plan_instruction, InstructionListFragment.class, args)
				.create();

		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
				getSupportFragmentManager(), pages);

		this.viewPager.setAdapter(adapter);

		SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.tabs);
		// The tab strip is bound after the adapter is set, because it takes its tabs from the
		// pager's adapter.
		viewPagerTab.setViewPager(viewPager);
	}
}
