/*
 * Shows a bundled HTML about/help page in a WebView with a see-through background, laid out to fit
 * the screen width. The activity registers itself with ActivityStack in onCreate and removes
 * itself in onDestroy.
 */
package com.tordavan.office.action;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tordavan.office.R;
import com.tordavan.office.util.ActivityStack;

public class AboutHelpActivity extends BaseActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_about_layout);
		ActivityStack.addActivity(this);
		// Relies on setupViews having already assigned webView; if it had not run yet, this call
		// would throw a NullPointerException.
		webView.loadUrl("file:///android_asset/about/index.html");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	private WebView webView;

	@Override
	protected void setupViews() {
		webView = (WebView) findViewById(R.id.settings_about_content);
		webView.setBackgroundColor(getResources().getColor(
				R.color.abs_background_holo_light));
		// Alpha 0 on the background drawable makes the color set just above fully transparent, so
		// the layout behind the page shows through.
		webView.getBackground().setAlpha(0);
		webView.setInitialScale(100);
		// Enables text selection on old platform versions
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			try {
				WebView.class.getMethod("selectText").invoke(this);
			} catch (Exception e1) {
				try {
					WebView.class.getMethod("emulateShiftHeld").invoke(this);
				} catch (Exception e2) {
					KeyEvent shiftPressEvent = new KeyEvent(0, 0,
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,
							0, 0);
					shiftPressEvent.describeContents();
				}
			}
		}
		WebSettings webSettings = webView.getSettings();
		// Overview mode with a wide viewport scales the page out to the screen width, and
		// single-column layout reflows the text into that width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setBuiltInZoomControls(false);
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

}
