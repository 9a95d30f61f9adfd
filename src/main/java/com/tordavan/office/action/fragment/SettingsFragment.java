/*
 * Runs the settings screen, a column of rows whose clicks all reach onClick, which sorts them by
 * view id. The screen also shows the app version name and the cache size when it loads. Most rows
 * open another screen. The update row asks OfficeRequestService for a newer version, and
 * responseCallback turns the reply into a toast or a download dialog. The cache row clears and
 * re-measures the cache directory. The exit row shuts down push, notifications and the chat client
 * before going back to login. The service and its callback are set in onCreate, before any click
 * can send a request.
 */
package com.tordavan.office.action.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.igexin.sdk.PushManager;
import com.tordavan.office.R;
import com.tordavan.office.action.AboutHelpActivity;
import com.tordavan.office.action.BaseApplication;
import com.tordavan.office.action.FeedbackActivity;
import com.tordavan.office.action.ModifyPasswordActivity;
import com.tordavan.office.action.OfficeLoginActivity;
import com.tordavan.office.action.PushSettingsActivity;
import com.tordavan.office.action.UserinfoShowActivity;
import com.tordavan.office.entity.FileEntity;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.StringTriple;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.ActivityStack;
import com.tordavan.office.util.AppUtils;
import com.tordavan.office.util.ParseText;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Used only for the version check; the unbinding request has its own tag.
	 */
	private final String requestTag = "teacher.tag.network.TAG_CHECKVERSION";
	private OfficeRequestService settingsService;
	private BaseHttpRequest.DefaultResponseListener<StringTriple>  responseCallback = new BaseHttpRequest.DefaultResponseListener<StringTriple>() {

		@Override
		public void onResponseResult(Object tag, final StringTriple info) {
			if (tag.equals(requestTag)) {
				// A null reply means no newer version was found.
				if (null == info) {
					AppResources.showToast(context, R.string.checkver_notfind_newversion);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// info.first fills the title format and names the file, info.second is the
					// message, and info.third is the download path.
					builder.setTitle(getResources().getString(R.string.checkver_find_newversion, info.first));
					builder.setMessage(info.second);
					builder.setNegativeButton(R.string.cancel, null);
					builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FileEntity file = new FileEntity();
							// The current time in milliseconds serves as the file id, and the name
							// appends ".apk", so a first of "2.1" gives "2.1.apk".
							file.id = String.valueOf(System.currentTimeMillis());
							file.name = info.first.concat(".apk");
							file.path = info.third;
							Intent intent = new Intent();
							intent.setAction("com.tordavan.action.ACTION_DOWNLOAD");
							// setPackage limits the broadcast to receivers inside this app.
							intent.setPackage(context.getPackageName());
							intent.putExtra("com.tordavan.office.KEY_DATA", file);
							context.sendBroadcast(intent);
						}
					});
					builder.create().show();
				}
			}
		}
	};
	private TextView cacheSizeView;

	@Override
	protected void initViews(View view) {
		LinearLayout ln = (LinearLayout) view.findViewById(R.id.linearlayout);
		int count = ln.getChildCount();
		// Every direct child of the row container gets this fragment as its click listener. A row
		// whose id has no case in onClick does nothing.
		for (int i = 0; i < count; i++) {
			ln.getChildAt(i).setOnClickListener(this);
		}
		TextView versionView = (TextView) view.findViewById(R.id.screen_settings_vername);
		// If the package lookup fails, the label keeps the text from the layout.
		try {
			versionView.setText(AppUtils.getCurrentVersionName(context));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		cacheSizeView = (TextView) view.findViewById(R.id.screen_settings_cache_size);
		// The same measure-and-format steps run again in onClick after the cache is cleared.
		long cacheSize = new AppUtils().getFolderSize(context.getCacheDir());
		cacheSizeView.setText(ParseText.formatCalculateResult(cacheSize));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.screen_settings_personal:
			startActivity(new Intent(context, UserinfoShowActivity.class)); // 启动个人信息界面
			break;
		case R.id.screen_settings_update:
			// A second tap while a check is still pending does nothing.
			if (settingsService.isFinishedRequest(requestTag)) {
				 try {
					int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					settingsService.checkVersion(requestTag, versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					// A failed lookup of the app's own package is reported the same way as no
					// newer version.
					AppResources.showToast(context, R.string.checkver_notfind_newversion);
				}
			}
			break;
		case R.id.screen_settings_clear_cache:
			// The folder size is measured again after deleting, so the label shows what remains.
			AppUtils.deleteFolder(context.getCacheDir(), false);
			long cacheSize = new AppUtils().getFolderSize(context.getCacheDir());
			cacheSizeView.setText(ParseText.formatCalculateResult(cacheSize));
			break;
		case R.id.screen_settings_feedback:
			startActivity(new Intent(context, FeedbackActivity.class)); // 意见反馈
			break;
		case R.id.screen_settings_pushset:
			startActivity(new Intent(context, PushSettingsActivity.class));
			break;
		case R.id.screen_settings_about:
			startActivity(new Intent(context, AboutHelpActivity.class));
			break;
		case R.id.screen_settings_modify_pwd:
			startActivity(new Intent(context, ModifyPasswordActivity.class));
			break;
		case R.id.screen_settings_exit:
			PushManager.getInstance().turnOffPush(BaseApplication.getInstance());  //关闭推送
			// Unbinding is sent only when no earlier unbind is pending, so repeated exits do not
			// stack requests.
			if (settingsService.isFinishedRequest("teacher.tag.network.TAG_UNBINDING")) {
				settingsService.unBindingPush("teacher.tag.network.TAG_UNBINDING");
			}
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();  //清除所有消息
			final AVIMClient avimClient = BaseApplication.getAVIMClient();
			if (null != avimClient) {
				// The close result is ignored, and logout goes on without waiting for it.
				avimClient.close(new AVIMClientCallback() {
					@Override
					public void done(AVIMClient client, AVIMException e) {
					}
				});
			}
			LoginEntity.setLoginState(false);  //设置退出登录
			Intent intent = new Intent(context, OfficeLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The login screen starts before ActivityStack.finishActivitys closes the activities
			// it tracks.
			startActivity(intent);
			ActivityStack.finishActivitys();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingsService = new OfficeRequestService(context);
		// Set once here, and every version-check reply comes through it.
		settingsService.setOnResponseResultListener(responseCallback);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings_layout, container, false);
	}
}
