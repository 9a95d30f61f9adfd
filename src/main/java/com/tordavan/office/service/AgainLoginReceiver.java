/*
 * Opens the login screen when the again-login action arrives, with an extra flag so the login
 * activity can tell how it was started.
 */
package com.tordavan.office.service;

import android.content.Context;
import android.content.Intent;

import com.tordavan.office.action.OfficeLoginActivity;

public class AgainLoginReceiver extends BaseReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.tordavan.office.ACTION_AGAIN_LOGIN")){
			Intent newIntent = new Intent(context, OfficeLoginActivity.class);
			// A receiver's context is not an activity, so the launch needs NEW_TASK.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			newIntent.putExtra("TAG_AGAIN_ACTION", true);
			context.startActivity(newIntent);
		}
	}

}
