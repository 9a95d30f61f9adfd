/*
 * Job service that turns the push SDK back on each time its job runs, then finishes the job
 * without asking to reschedule it.
 */
package com.tordavan.office.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.igexin.sdk.PushManager;
import com.tordavan.office.action.BaseApplication;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveService extends JobService{
	private Handler handler;
    private final int startJobWhat = 49;
    
	public KeepLiveService() {
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				PushManager.getInstance().turnOnPush(BaseApplication.getInstance());
				jobFinished((JobParameters) msg.obj, false);
				return false;
			}
		});
	}
	
	@Override
	public boolean onStartJob(JobParameters params) {
		// Hands the work to the handler and returns true, so the job counts as running until
		// jobFinished is called.
		handler.sendMessage(Message.obtain(handler, startJobWhat, params));
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Drops a start message still waiting in the handler; returning false asks the scheduler
		// not to retry.
		handler.removeMessages(startJobWhat);
		return false;
	}

}
