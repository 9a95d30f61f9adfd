/*
 * Application class that sets up MultiDex, keeps a static instance and tracks which activities are
 * started. Once the last started activity stops, the app is marked as not running, the flag that
 * AppDoorActivity sets again in onResume. It also holds one lazily created Volley request queue
 * backed by HurlStack.
 */
package com.tordavan.office.action;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.tordavan.office.util.AppUtils;
import com.dorrevex.library.chat.actions.ChatClient;

import java.util.ArrayList;

public class BaseApplication extends ChatClient {
	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static BaseApplication instance;

	public synchronized static BaseApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so secondary dex classes load before any other code of the
		// application runs.
		MultiDex.install(this);
	}

	/**
	 * Activities between onStart and onStop; the contains checks keep each one in the list at most
	 * once.
	 */
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityStopped(Activity activity) {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
			// Example: two started activities; the first stops and one is left; the second stops,
			// the list is empty and the running flag is cleared.
			if (activities.size() == 0) {
				AppUtils.setAppIsRuning(instance, false);
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			if (!activities.contains(activity)) {
				activities.add(activity);
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity,
				Bundle outState) {

		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}
	};

	private RequestQueue requestQueue;

	/**
	 * Created on the first call and reused afterwards, so all callers share one queue.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(BaseApplication.this, new HurlStack());
		}
		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

}
