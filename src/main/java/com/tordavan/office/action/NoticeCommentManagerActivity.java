/*
 * Builds a two-tab pager from lists passed in the launching intent. Comments under KEY_COMMENTS go
 * to a CommentsListFragment and attachments under KEY_ATTACHS to an AttachListFragment, each as
 * fragment arguments under the same key. setupPager uses viewPager, so setupViews must have set it
 * before onCreate calls setupPager.
 */
package com.tordavan.office.action;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tordavan.office.R;
import com.tordavan.office.action.fragment.AttachListFragment;
import com.tordavan.office.action.fragment.CommentsListFragment;
import com.tordavan.office.util.ActivityStack;

import java.util.ArrayList;

public class NoticeCommentManagerActivity extends BaseActivity {

	private ViewPager viewPager;

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_comment_manager_layout);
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
		// A missing extra gives null, which is stored as is in the fragment arguments.
		ArrayList<Parcelable> comments = getIntent().getParcelableArrayListExtra("com.tordavan.office.KEY_COMMENTS");
		Bundle commentsArgs = new Bundle();
		commentsArgs.putParcelableArrayList("com.tordavan.office.KEY_COMMENTS", comments);
		
		ArrayList<Parcelable> attachs = getIntent().getParcelableArrayListExtra("com.tordavan.office.KEY_ATTACHS");
		Bundle attachsArgs = new Bundle();
		attachsArgs.putParcelableArrayList("com.tordavan.office.KEY_ATTACHS", attachs);
		
		FragmentPagerItems pages = FragmentPagerItems.with(this)
                .add(R.string.label_comment, CommentsListFragment.class, commentsArgs)
                .add(R.string.label_reply_attach, AttachListFragment.class, attachsArgs)
                .create();

		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
		        getSupportFragmentManager(), pages);

		this.viewPager.setAdapter(adapter);

		// The tab strip is bound after the adapter is set, so it takes its titles from the two
		// page labels.
		SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.tabs);
		viewPagerTab.setViewPager(viewPager);
	}
}
