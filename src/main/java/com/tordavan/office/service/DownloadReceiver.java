/*
 * Handles the download broadcast. It reads a FileEntity from the intent, resolves its path to a
 * URL, and downloads it with OkHttpUtils into AppResources.photosDir under the file's name. A
 * toast is shown when the download starts, when it fails, and when it completes with the saved
 * path.
 */
package com.tordavan.office.service;

import android.content.Context;
import android.content.Intent;

import com.tordavan.office.R;
import com.tordavan.office.entity.FileEntity;
import com.tordavan.office.ui.AppResources;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 接收下载广播，把附件或安装包下载到附件储存目录，并提示用户
 */
public class DownloadReceiver extends BaseReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.tordavan.action.ACTION_DOWNLOAD")) {
			// The application context is kept because the callbacks run after onReceive returns
			// and still show toasts.
			final Context appContext = context.getApplicationContext();
			final FileEntity file = intent.getParcelableExtra("com.tordavan.office.KEY_DATA");
			// 相对路径拼接在服务器地址后面，完整地址原样使用
			String url = new OfficeRequestService(appContext).getRequestUrl(file.path);
			AppResources.showToast(appContext, appContext.getString(R.string.download_start_message, file.name));
			// Connection timeout is 30000 ms, that is 30 seconds.
			OkHttpUtils.get().url(url).build().connTimeOut(30000L).execute(new FileCallBack(AppResources.photosDir, file.name) {
				@Override
				public void onError(Call call, Exception e, int id) {
					AppResources.showToast(appContext, appContext.getString(R.string.download_fail_message, file.name));
				}

				@Override
				public void onResponse(File response, int id) {
					AppResources.showToast(appContext, appContext.getString(R.string.download_complete_message, response.getAbsolutePath()));
				}
			});
		}
	}

}
