/*
 * Main screen with a bottom navigation bar of four tabs that swap fragments in one container.
 * Tapping a tab highlights it, sets the title and shows its fragment; a broadcast receiver keeps
 * the unread-message badge current. Each start re-reads the badge and starts a timer that retries
 * the push binding until the server confirms it; each stop cancels that timer. On create, the
 * screen also checks the server for a newer version and offers a download. The first back press
 * shows a toast, and a second press within 1500 ms exits.
 */
package com.tordavan.office.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.tordavan.office.R;
import com.tordavan.office.action.fragment.AppsFragment;
import com.tordavan.office.action.fragment.ContactsGroupFragment;
import com.tordavan.office.action.fragment.MessageFragment;
import com.tordavan.office.action.fragment.SettingsFragment;
import com.tordavan.office.database.dao.MessageDao;
import com.tordavan.office.entity.FileEntity;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.StringTriple;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.BaseReceiver;
import com.tordavan.office.service.JobServiceManager;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.util.AppUtils;
import com.tordavan.office.util.ParseText;
import com.dorrevex.library.chat.utils.ChatMessageUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AppDoorActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Tag passed with the version request and matched in the response listener, so other responses
	 * on that listener are ignored.
	 */
	private final String checkVersionTag = "teacher.tag.network.TAG_CHECK_VERSION";

	private LinearLayout navigationLayout;
	private ImageView messageCountView;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so badge updates arrive only while
	 * this activity exists.
	 */
	private MessageUpdateReceiver messageReceiver;
	/**
	 * Tab fragment now visible. It is null until the first showFragment call, which then takes the
	 * restore branch.
	 */
	private Fragment currentFragment;
	/**
	 * Set anew on each onStart and cancelled in onStop, so onStop needs a prior onStart.
	 */
	private Timer bindingTimer;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Refreshes the badge only for the update-message action and ignores any other action.
	 */
	public class MessageUpdateReceiver extends BaseReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "com.tordavan.sns.action.ACTION_UPDATE_MESSAGE":
				refreshMessageBadge();
				break;
			}
		}

	}

	/**
	 * Does nothing when no one is logged in. Otherwise it shows the red dot if the DAO reports
	 * state 0 messages for the user, and a transparent image if not.
	 */
	private void refreshMessageBadge() {
		LoginEntity loginEntity = LoginEntity.getLoginResult();
		if (loginEntity != null && loginEntity.userid != null) {
			MessageDao messageDao = new MessageDao(AppDoorActivity.this);
			boolean hasUnread = messageDao.queryMessageState(loginEntity.userid, 0);
			messageCountView.setImageResource(hasUnread ? R.drawable.shapecount_red
					: R.drawable.transparent);
		}
	}

	/**
	 * Walks every child of the navigation bar. Each child must be a ViewGroup holding a TextView
	 * with id textview, or the casts fail.
	 */
	private void highlightNavigation(int main_navigation_id) {
		Resources resource = getResources();
		for (int index = 0, count = navigationLayout.getChildCount(); index < count; index++) {
			ViewGroup group = (ViewGroup) navigationLayout.getChildAt(index);
			TextView textView = (TextView) group.findViewById(R.id.textview);
			if (group.getId() == main_navigation_id) {
				textView.setTextColor(resource
						.getColor(R.color.navigation_highlighted_bg));
				setNavigationIcon(group, textView, true);
			} else {
				textView.setTextColor(resource
						.getColor(R.color.navigation_default_bg));
				setNavigationIcon(group, textView, false);
			}
		}
	}

	/**
	 * An id outside the four tabs leaves the resource id at 0, which removes the top icon.
	 */
	private void setNavigationIcon(ViewGroup group, TextView textView,
			boolean highlighted) {
		int icon_resource_id = 0;
		switch (group.getId()) {
		case R.id.base_navigation_message:
			icon_resource_id = highlighted ? R.drawable.navigation_message_holo_light
					: R.drawable.navigation_message_holo_drak;
			break;
		case R.id.base_navigation_profile:
			icon_resource_id = highlighted ? R.drawable.navigation_contacts_holo_light
					: R.drawable.navigation_contacts_holo_drak;
			break;
		case R.id.base_navigation_app:
			icon_resource_id = highlighted ? R.drawable.navigation_app_holo_light
					: R.drawable.navigation_app_holo_drak;
			break;
		case R.id.base_navigation_more:
			icon_resource_id = highlighted ? R.drawable.navigation_settings_holo_light
					: R.drawable.navigation_settings_holo_drak;
			break;
		}
		// The icon goes above the text (top slot); the other three slots are cleared.
		textView.setCompoundDrawablesWithIntrinsicBounds(0,
				icon_resource_id, 0, 0);
	}

	/**
	 * The class name doubles as the fragment tag, so each tab class is created at most once and
	 * found again later through findFragmentByTag.
	 */
	private void showFragment(String fragmentClazzName, Bundle savedInstanceState) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment newFragment = manager.findFragmentByTag(fragmentClazzName);
		if (newFragment == null) {
			newFragment = Fragment.instantiate(getApplicationContext(),
					fragmentClazzName, savedInstanceState);
		}
		// Tapping the tab already shown does nothing.
		if (currentFragment != newFragment) {

			FragmentTransaction fragmentTransaction = manager
					.beginTransaction();
			// After a restore the manager already holds the saved tabs, so all of them are hidden
			// first and only the target is shown. On a fresh start the target is simply added.
			if (currentFragment == null) {
				// After a restore the manager already holds the tabs it saved: hide them and show
				// this one.
				for (Fragment restored : manager.getFragments()) {
					fragmentTransaction.hide(restored);
				}
				if (newFragment.isAdded()) {
					fragmentTransaction.show(newFragment);
				} else {
					fragmentTransaction.add(R.id.base_views_container, newFragment,
							fragmentClazzName);
				}
			} else {
				if (!newFragment.isAdded()) {
					fragmentTransaction
							.hide(currentFragment)
							.add(R.id.base_views_container, newFragment,
									fragmentClazzName);
					// 这里要讲当前的Fragment进行Pause，防止影响的onResum问题
					currentFragment.onPause(); // 暂停当前tab
				} else {
					fragmentTransaction.hide(currentFragment).show(newFragment);
					// 这里是对onPause和onResume的生命周期的一个补充
					currentFragment.onPause(); // 暂停当前tab
					newFragment.onResume(); // 启动目标tab的onResume()
				}
			}
			// Allows committing after state is saved, at the cost of losing this change if the
			// activity is then restored.
			fragmentTransaction.commitAllowingStateLoss();
			// Set right after commit, so a quick second tap on the same tab is skipped by the
			// check above.
			currentFragment = newFragment;
		}
	}

	/**
	 * Sends the current version code to the server. Only a response with the matching tag and a
	 * non-null triple opens the update dialog.
	 */
	private void checkAppVersion() {
		final OfficeRequestService requestService = new OfficeRequestService(
				this);
		final int currentVersionCode = AppUtils.getCurrentVersionCode(this);
		requestService
				.setOnResponseResultListener(new BaseHttpRequest.DefaultResponseListener<StringTriple>() {
					@Override
					public void onResponseResult(Object tag,
							final StringTriple triple) {
						// The triple's first value is the new version name (title and file name),
						// the second is the release note and the third is the download path.
						if (tag.equals(checkVersionTag) && triple != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									AppDoorActivity.this);
							builder.setTitle(getResources().getString(
									R.string.checkver_find_newversion,
									triple.first));
							builder.setMessage(triple.second);
							builder.setNegativeButton(R.string.cancel,
									null);
							builder.setPositiveButton(R.string.download,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// A download id taken from the current time, e.g.
											// 1700000000000, so each tap gives a fresh id. The
											// file is named from the version, e.g. "2.1" becomes
											// "2.1.apk".
											FileEntity fileEntity = new FileEntity();
											fileEntity.id = String
													.valueOf(System
															.currentTimeMillis());
											fileEntity.name = triple.first
													.concat(".apk");
											fileEntity.path = triple.third;
											Intent down = new Intent();
											// The download is handed off as a broadcast carrying
											// the FileEntity. This screen does not track its
											// progress.
											down.setAction("com.tordavan.action.ACTION_DOWNLOAD");
											down.putExtra("com.tordavan.office.KEY_DATA",
													fileEntity);
											sendBroadcast(down);
										}
									});
							builder.create().show();
						}
					}
				});
		requestService.checkVersion(checkVersionTag, currentVersionCode);
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Example: a press at t=0 shows the toast and records 0; a press at t=1000 is within 1500
		// ms and exits; a press at t=2000 instead shows the toast again.
		if (System.currentTimeMillis() - lastBackPressTime > 1500) {
			AppResources.showToast(this, R.string.screen_exit_message);
			lastBackPressTime = System.currentTimeMillis(); // 返回按键事件的最后时间
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Highlighting runs before the switch, so any clickable child of the bar is recolored even
		// if it maps to no tab.
		highlightNavigation(id);
		switch (id) {
		case R.id.base_navigation_message:
			setTitle(R.string.navigation_message_centre);
			showFragment(MessageFragment.class.getName(), null);
			break;
		case R.id.base_navigation_profile:
			setTitle(R.string.navigation_contacts);
			showFragment(ContactsGroupFragment.class.getName(), null);
			break;
		case R.id.base_navigation_app:
			setTitle(R.string.navigation_app);
			showFragment(AppsFragment.class.getName(), null);
			break;
		case R.id.base_navigation_more:
			setTitle(R.string.actionbar_item_settings);
			showFragment(SettingsFragment.class.getName(), null);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_appearance_layout);
		ActivityStack.addActivity(this);
		// The message tab is the default. The saved state goes to Fragment.instantiate as
		// arguments only when the fragment is not found by its tag.
		showFragment(MessageFragment.class.getName(), savedInstanceState);
		messageReceiver = new MessageUpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tordavan.sns.action.ACTION_UPDATE_MESSAGE");
		registerReceiver(messageReceiver, filter);
		checkAppVersion();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app as running. BaseApplication clears the flag once no activity is started.
		AppUtils.setAppIsRuning(this, true);
		String userId = "-";
		String screenName = "-";
		LoginEntity loginEntity = LoginEntity.getLoginResult();
		if (loginEntity != null) {
			userId = loginEntity.userid;
			screenName = loginEntity.screenname;
		}
		// The chat client is opened under an MD5 of user id plus screen name. With no login it
		// hashes "--".
		ChatMessageUtils.openChatClient(ParseText
				.encodeByMD5(userId.concat(screenName)));
		JobServiceManager.getInstance(this).startJobService(1716);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshMessageBadge();
		// A new timer is created on each start and cancelled on stop. Its task waits 2000 ms, then
		// repeats every 3000 ms and skips any run without a logged-in username.
		final Timer timer = new Timer();
		bindingTimer = timer;
		// The default preferences go to the binding request, and the success flag is written back
		// to them.
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		BaseHttpRequest.DefaultResponseListener listener = new BaseHttpRequest.DefaultResponseListener() {
					@Override
					public void onResponseComplete(Object tag,
							RequestMessage response) {
						// Only a successful response with the binding tag stops the timer.
						// Failures leave it running, so the next tick retries.
						if (tag.equals("GETUI.PUSH.BINDING")
								&& response.getCode() == RequestMessage.MessageCode.SUCCESSFUL) {
							// A successful binding response stops the retries (onStop does too).
							// Success is then recorded in the default preferences.
							timer.cancel();
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean(
									"com.tordavan.office.push.key.BINDING_STATE",
									true);
							editor.apply();
						}
					}
				};
		// Push setup runs on every start, before the first binding attempt 2000 ms later.
		PushManager.getInstance().initialize(
				BaseApplication.getInstance());
		final OfficeRequestService requestService = new OfficeRequestService(
				this);
		requestService.setOnResponseResultListener(listener);
		// Retries the push binding until it succeeds or the screen stops
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				LoginEntity loginEntity = LoginEntity.getLoginResult();
				if (loginEntity != null && loginEntity.username != null)
					requestService.bindingBaiduPush("GETUI.PUSH.BINDING",
							prefs, loginEntity.username);
			}
		}, 2000, 3000);
		// Sent once per start, independent of the binding timer.
		requestService.getRoleType("TAG.NETWORK.USER.ROLE");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the binding retries while the screen is not visible; the next onStart creates a
		// fresh timer.
		bindingTimer.cancel();
	}

	@Override
	protected void setupViews() {
		navigationLayout = (LinearLayout) findViewById(R.id.base_views_navigations);
		// Every child of the navigation bar gets this activity as its click listener, so onClick
		// tells tabs apart by view id.
		for (int index = 0, count = navigationLayout.getChildCount(); index < count; index++) {
			View child = navigationLayout.getChildAt(index);
			child.setOnClickListener(this);
		}
		messageCountView = (ImageView) findViewById(R.id.base_navigation_message_count);
	}
}
