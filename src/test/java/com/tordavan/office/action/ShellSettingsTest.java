/*
 * Checks the settings tab's screens, forgot password and the login form's rules against the test
 * server, reusing ShellJobsTest's static helpers to open screens, follow started intents and wait
 * for toasts. settingsTab logs in as zhangsan, opens the main screen and switches to the settings
 * tab, and most tests then click one entry and follow its intent. Tests that change server data,
 * such as the app's versionCode or a user's password, read the old value first and put it back in
 * a finally block, even when an assertion fails.
 */
package com.tordavan.office.action;

import static android.os.Looper.getMainLooper;
import static com.tordavan.office.action.ShellJobsTest.mainScreen;
import static com.tordavan.office.action.ShellJobsTest.next;
import static com.tordavan.office.action.ShellJobsTest.open;
import static com.tordavan.office.action.ShellJobsTest.toast;
import static com.tordavan.office.action.ShellJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.tordavan.office.R;
import com.tordavan.office.TestSupport;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.server.OfficeServer;
import com.tordavan.office.util.ParseText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings tab's jobs, forgot password, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShellSettingsTest {

    /**
     * The server's data() object is changed in place by some tests and read back to see what the
     * app sent.
     */
    final OfficeServer server = TestSupport.server();
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Main screen with its update dialog already shown, switched to the settings tab.
     */
    private AppDoorActivity settingsTab() {
        AppDoorActivity door = mainScreen("zhangsan");
        // base_navigation_more is the tab that holds the settings entries.
        door.findViewById(R.id.base_navigation_more).performClick();
        shadowOf(getMainLooper()).idle();
        return door;
    }

    /**
     * Looks up a server-side user record by username and fails the test at once if it is missing,
     * instead of returning null.
     */
    private JsonObject user(String username) {
        JsonObject user = TestSupport.record("users", "username", username);
        if (user == null) throw new AssertionError(username);
        return user;
    }

    @Test
    public void profileShowsTheStoredLoginAndTheServersUserInfo() {
        AppDoorActivity door = settingsTab();
        door.findViewById(R.id.screen_settings_personal).performClick();
        // next consumes the start, and open builds the profile screen from that intent.
        UserinfoShowActivity profile = open(UserinfoShowActivity.class, next(door));
        TextView mobile = (TextView) profile.findViewById(R.id.userinfo_mobile);
        // The mobile field fills in after a server call, so it is polled. Once it is set, the
        // email and unit fields are already filled.
        TestSupport.waitFor(() -> mobile.getText().length() > 0, 10000);
        assertEquals("13800000001", mobile.getText().toString());
        assertEquals("zhangsan@school.example", ((TextView) profile.findViewById(R.id.userinfo_email)).getText().toString());
        assertEquals("城关第一中学", ((TextView) profile.findViewById(R.id.userinfo_unitname)).getText().toString());
    }

    @Test
    public void cacheIsMeasuredAndCleared() throws Exception {
        // A 4096-byte file in the cache directory makes the measured size nonzero before the
        // screen reads it.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "shell-cache.bin"))) {
            out.write(new byte[4096]);
        }
        AppDoorActivity door = settingsTab();
        TextView size = (TextView) door.findViewById(R.id.screen_settings_cache_size);
        String before = size.getText().toString();
        door.findViewById(R.id.screen_settings_clear_cache).performClick();
        assertFalse(new File(app.getCacheDir(), "shell-cache.bin").exists());
        // After clearing, the shown size equals the formatter's output for 0 and differs from the
        // size read before the click.
        assertEquals(ParseText.formatCalculateResult(0), size.getText().toString());
        assertFalse(before.equals(size.getText().toString()));
    }

    @Test
    public void checkWithoutNewerVersionSaysSo() {
        // The live server record for the app's package. A change to it is seen by the next update
        // check.
        JsonObject app0 = server.data().getAsJsonObject("appfiles").getAsJsonObject("tordavan.mobile.android.office");
        int stored = app0.get("versionCode").getAsInt();
        try {
            AppDoorActivity door = settingsTab();
            // Lowered only after the main screen opens, so the automatic check still finds the
            // newer version. The manual check then sees 1 and reports the app as up to date.
            app0.addProperty("versionCode", 1);
            door.findViewById(R.id.screen_settings_update).performClick();
            waitToast("当前已是最新版本");
        } finally {
            app0.addProperty("versionCode", stored);
        }
    }

    @Test
    public void feedbackRefusesBlankTextAndSendsText() {
        AppDoorActivity door = settingsTab();
        door.findViewById(R.id.screen_settings_feedback).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class, next(door));
        // The server's live feedback array. Its size before the submit gives the index at which
        // the new entry must appear.
        JsonArray stored = server.data().getAsJsonArray("feedbacks");
        int count = stored.size();
        EditText content = (EditText) feedback.findViewById(R.id.settings_feedback_content);
        // Text made only of spaces counts as blank and is refused with a toast, without any
        // request.
        content.setText("   ");
        feedback.findViewById(R.id.settings_feedback_submit).performClick();
        assertEquals("反馈内容不能为空", toast());
        content.setText("希望增加日程提醒");
        feedback.findViewById(R.id.settings_feedback_submit).performClick();
        // The screen finishes once the server accepts the feedback, and the thanks toast is then
        // the newest one.
        TestSupport.waitFor(feedback::isFinishing, 10000);
        assertEquals("感谢您的反馈！", toast());
        assertEquals(count + 1, stored.size());
        assertEquals("希望增加日程提醒", stored.get(count).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void pushSettingsAreStoredAndDisableEachOther() {
        AppDoorActivity door = settingsTab();
        door.findViewById(R.id.screen_settings_pushset).performClick();
        Intent intent = next(door);
        PushSettingsActivity settings = open(PushSettingsActivity.class, intent);
        SwitchButton chat = (SwitchButton) settings.findViewById(R.id.settings_chat_show_content);
        SwitchButton push = (SwitchButton) settings.findViewById(R.id.settings_push_show_content);
        SwitchButton vibrate = (SwitchButton) settings.findViewById(R.id.settings_push_vibrate);
        SwitchButton sound = (SwitchButton) settings.findViewById(R.id.settings_push_sound);
        SwitchButton light = (SwitchButton) settings.findViewById(R.id.settings_push_show_notifylight);
        SwitchButton receive = (SwitchButton) settings.findViewById(R.id.settings_receive_notify);
        // Flags are read with true as the default, so a missing key would fail the assertFalse
        // checks below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // Turning off the chat preview leaves the push options enabled and checked.
        chat.setChecked(false);
        assertTrue(vibrate.isEnabled() && vibrate.isChecked());
        // Turning off the push preview disables vibrate and unchecks vibrate, sound and light, and
        // stores vibrate as false.
        push.setChecked(false);
        assertFalse(vibrate.isEnabled() || vibrate.isChecked() || sound.isChecked() || light.isChecked());
        assertFalse(prefs.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_VIBRATE", true));
        // Turning the push preview back on enables vibrate again but does not check it.
        push.setChecked(true);
        assertTrue(vibrate.isEnabled() && !vibrate.isChecked());

        // The receive switch governs the rest: turning it off disables chat, push and sound,
        // unchecks push, and stores both the push and receiver flags as false.
        receive.setChecked(false);
        assertFalse(chat.isEnabled() || push.isEnabled() || push.isChecked() || sound.isEnabled());
        assertFalse(prefs.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_PUSH", true));
        assertFalse(prefs.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_RECEIVER", true));

        // A new screen built from the same intent reads the stored flags, so receive stays off and
        // chat stays disabled.
        PushSettingsActivity again = open(PushSettingsActivity.class, intent);
        assertFalse(((SwitchButton) again.findViewById(R.id.settings_receive_notify)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.settings_chat_show_content)).isEnabled());
    }

    @Test
    public void aboutShowsTheBundledPage() throws Exception {
        AppDoorActivity door = settingsTab();
        door.findViewById(R.id.screen_settings_about).performClick();
        AboutHelpActivity about = open(AboutHelpActivity.class, next(door));
        WebView page = (WebView) about.findViewById(R.id.settings_about_content);
        assertEquals("file:///android_asset/about/index.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open("about/index.html")) {
            // Using \A as the delimiter makes the Scanner return the whole asset as a single
            // token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("移动办公"));
        }
    }

    @Test
    public void changePasswordChecksTheFormAndTheCurrentPassword() {
        JsonObject lisi = user("lisi");
        // The stored password is read first so finally can put it back.
        String stored = lisi.get("password").getAsString();
        try {
            // loggedIn runs as an argument, so lisi is logged in before the screen is built.
            ModifyPasswordActivity form = open(ModifyPasswordActivity.class, loggedIn("lisi"));
            FormEditText current = (FormEditText) form.findViewById(R.id.settings_current_password);
            FormEditText fresh = (FormEditText) form.findViewById(R.id.settings_new_password);
            FormEditText confirm = (FormEditText) form.findViewById(R.id.settings_confirm_password);
            current.setText("000000");
            // A two-character new password fails the field's own validator, which sets an error on
            // the field.
            fresh.setText("ab");
            confirm.setText("ab");
            form.findViewById(R.id.settings_modify_submit).performClick();
            assertNotNull(fresh.getError());
            fresh.setText("abc123");
            confirm.setText("abc124");
            form.findViewById(R.id.settings_modify_submit).performClick();
            // Mismatched new passwords are refused with a toast before any request is sent.
            assertEquals("两次输入的新密码不一致", toast());
            confirm.setText("abc123");
            form.findViewById(R.id.settings_modify_submit).performClick();
            // The server rejects the wrong current password, and the record's password is left
            // unchanged.
            waitToast("当前密码不正确");
            assertEquals(stored, lisi.get("password").getAsString());
            current.setText(TestSupport.PASSWORD);
            form.findViewById(R.id.settings_modify_submit).performClick();
            waitToast("密码修改成功");
            // The server stores the lowercase MD5 of the new password.
            assertEquals(ParseText.encodeByMD5("abc123").toLowerCase(), lisi.get("password").getAsString());
        } finally {
            lisi.addProperty("password", stored);
        }
    }

    /**
     * Logs in as username and returns an empty intent, so the login is done by the time the caller
     * builds the screen.
     */
    private Intent loggedIn(String username) {
        TestSupport.login(username);
        return new Intent();
    }

    @Test
    public void logoutUnbindsPushClosesTheScreensAndOpensLogin() {
        AppDoorActivity door = settingsTab();
        // The client id is read before logout so its server binding can be tracked afterwards.
        String clientId = PreferenceManager.getDefaultSharedPreferences(app).getString("com.tordavan.office.push.key.CLIENTID", null);
        // Waits until the push binding exists on the server, so that its removal can be observed.
        TestSupport.waitFor(() -> binding(clientId) != null, 15000);
        // Exit clears the login flag, finishes the main screen, opens login, and later removes the
        // server binding.
        door.findViewById(R.id.screen_settings_exit).performClick();
        Intent login = next(door);
        assertEquals(OfficeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(door.isFinishing());
        assertFalse(LoginEntity.getLoginState());
        TestSupport.waitFor(() -> binding(clientId) == null, 10000);
    }

    /**
     * Returns the server push binding whose userId equals clientId, or null if there is none.
     */
    private JsonObject binding(String clientId) {
        return TestSupport.record("pushBindings", "userId", clientId);
    }

    @Test
    public void forgotPasswordChecksTheNumberAndShowsTheServersAnswer() {
        RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class, new Intent());
        FormEditText phone = (FormEditText) retrieve.findViewById(R.id.retrieve_phone_input);
        // Five digits fail the phone validator, which shows an error on the field with no toast.
        phone.setText("12345");
        retrieve.findViewById(R.id.retrieve_phone_submit).performClick();
        assertEquals("请输入正确的手机号码", phone.getError().toString());
        // A well-formed number that has no bound account gets the server's refusal as a toast.
        phone.setText("13800009999");
        retrieve.findViewById(R.id.retrieve_phone_submit).performClick();
        waitToast("该手机号码没有绑定账号");
        phone.setText("13800000002");
        retrieve.findViewById(R.id.retrieve_phone_submit).performClick();
        waitToast("重置密码短信已发送到13800000002");
    }

    @Test
    public void loginFormRules() {
        OfficeLoginActivity login = open(OfficeLoginActivity.class, new Intent());
        EditText name = (EditText) login.findViewById(R.id.login_username_input);
        EditText password = (EditText) login.findViewById(R.id.login_password_input);
        // The address is saved so it can be written back after the no-unit check.
        String address = PreferenceManager.getDefaultSharedPreferences(app).getString("com.common.library.config.ipaddress", null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("com.common.library.config.ipaddress").commit();
        name.setText("zhangsan");
        password.setText(TestSupport.PASSWORD);
        login.findViewById(R.id.login_submit).performClick();
        // With no unit stored, login is refused before the user name and password are checked.
        assertEquals("请先选择所在单位", toast());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("com.common.library.config.ipaddress", address).commit();
        // A user name containing a symbol is refused by the local rule.
        name.setText("z!");
        login.findViewById(R.id.login_submit).performClick();
        assertEquals("请输入正确的用户名", toast());
        name.setText("zhangsan");
        // Three characters fall short of the 6-to-20 rule for letters, digits or underscore.
        password.setText("123");
        login.findViewById(R.id.login_submit).performClick();
        assertEquals("密码为6到20位字母、数字或下划线", toast());
        // A well-formed but wrong password reaches the server, which rejects it. No screen is
        // started and the login flag stays false.
        password.setText("654321");
        login.findViewById(R.id.login_submit).performClick();
        waitToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(LoginEntity.getLoginState());
    }
}
