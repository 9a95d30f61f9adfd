/*
 * Shows a full-screen splash image, then routes the user by login state. If the user is not marked
 * as logged in, it goes straight to the login screen; otherwise it checks the session with the
 * server. A successful check opens AppDoorActivity, while an error or a non-success code clears
 * the login flag, turns push off, shows a session-timeout toast and opens the login screen. Every
 * path finishes the splash so that Back does not return to it.
 */
package com.tordavan.office.action;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.igexin.sdk.PushManager;
import com.tordavan.office.R;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.UMengHelper;

/**
 * 启动闪屏页
 */

public class SplashActivity extends AppCompatActivity {
    private OfficeRequestService loginService;

    /**
     * Identifies the session-check request so that the shared listener reacts only to its
     * callbacks.
     */
    private final String requestTag = "teacher.tag.network.TAG_CHECK_LOGIN_STATE";

    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            if (tag.equals(requestTag)) {
                LoginEntity.setLoginState(false);
                PushManager.getInstance().turnOffPush(BaseApplication.getInstance());
                // 过期
                AppResources.showToast(getApplicationContext(), R.string.login_session_timeout);
                startActivity(new Intent(SplashActivity.this, OfficeLoginActivity.class));
                finish();
            }

        }

        @Override
        public void onResponseComplete(Object tag, RequestMessage entity) {
            if (tag.equals(requestTag)) {
                // Any code other than SUCCESSFUL is treated like a transport error: the user is
                // logged out and sent to the login screen.
                if (entity.getCode() == RequestMessage.MessageCode.SUCCESSFUL) {
                    // session没被过期
                    startActivity(new Intent(SplashActivity.this, AppDoorActivity.class));
                    finish();
                } else {
                    LoginEntity.setLoginState(false);
                    PushManager.getInstance().turnOffPush(BaseApplication.getInstance());
                    // 过期
                    AppResources.showToast(getApplicationContext(), R.string.login_session_timeout);
                    startActivity(new Intent(SplashActivity.this.getApplicationContext(), OfficeLoginActivity.class));
                    finish();
                }
            }
        }
    };

    private ImageView logoView;

    /**
     * Called from onStart, so the check runs again if the activity restarts before it has
     * finished.
     */
    private void navigateByLoginState() {
        if (!LoginEntity.getLoginState()) {  // 未登录
            startActivity(new Intent(this, OfficeLoginActivity.class));
            finish();
        } else {
            loginService.validateLoginStatus(requestTag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.base_splash_layout);
        loginService = new OfficeRequestService(this);
        // The listener is attached in onCreate, before onStart can fire the validation request.
        loginService.setOnResponseResultListener(responseListener);
        // 注册到友盟
        UMengHelper.initUMeng(getApplicationContext());
        logoView = (ImageView) findViewById(R.id.imageview);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The welcome image path is appended to the configured base URL, and only http or https
        // URLs are handed to Glide.
        String iconUrl = BaseHttpRequest.getBaseRequestUrl().concat("images/mobile_welcome_img.jpg");
        if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int minWidth = displayMetrics.widthPixels;
            int minHeight = displayMetrics.heightPixels;

            // The image is decoded at screen size and center-cropped, with the bundled background
            // shown while loading and on error; navigation starts right away without waiting for
            // the image.
            Glide.with(SplashActivity.this).load(iconUrl).asBitmap()
                    .override(minWidth, minHeight).placeholder(R.drawable.background_sp)
                    .error(R.drawable.background_sp).centerCrop().into(logoView);
            navigateByLoginState();
        } else {
            navigateByLoginState();
        }
    }
}
