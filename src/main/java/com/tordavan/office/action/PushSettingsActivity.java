/*
 * Shows six notification switches and stores each one in the default SharedPreferences under its
 * own key. setupViews binds the switches and gives all of them one listener, onStart restores
 * their states, and the listener writes each change. The listener also keeps the switches
 * dependent on each other: vibrate, sound and light are usable only while chat or push content is
 * on, and chat and push are usable only while receive is on. The activity is added to
 * ActivityStack in onCreate and removed in onDestroy.
 */
package com.tordavan.office.action;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.tordavan.office.R;
import com.tordavan.office.util.ActivityStack;

///<summary>
///设置提醒设置界面
///</summary>
public class PushSettingsActivity extends BaseActivity {

    /**
     * Bound in setupViews. Chat and push gate vibrate, sound and light, and receive gates all five
     * of the others.
     */
    private SwitchButton chatContentSwitch;
    private SwitchButton pushContentSwitch;
    private SwitchButton vibrateSwitch;
    private SwitchButton soundSwitch;
    private SwitchButton lightSwitch;
    private SwitchButton receiveSwitch;

    /**
     * Obtained in onCreate. Every read and write of the six keys goes through it.
     */
    private SharedPreferences preferences;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_push_setting_layout);
        // Added here and removed in onDestroy, so ActivityStack holds this activity only while it
        // exists.
        ActivityStack.addActivity(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    /**
     * Each key defaults to true, so a key that was never written leaves its switch on. The switch
     * fields are set only in setupViews, so that must have run before this. A setChecked that
     * changes a switch's state reaches checkedListener, which writes the value back and reapplies
     * its rules. receiveSwitch is restored last, so when it is off its rule clears and disables
     * the other five after they were restored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        chatContentSwitch.setChecked(preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_CHAT", true));
        pushContentSwitch.setChecked(preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_PUSH", true));
        vibrateSwitch.setChecked(preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_VIBRATE", true));
        soundSwitch.setChecked(preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_SOUND", true));
        lightSwitch.setChecked(preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_LIGHT", true));
        receiveSwitch.setChecked(preferences.getBoolean("com.dorrevex.push.key.SETTINGS_SHOW_RECEIVER", true));
    }

    /**
     * Finds each switch and gives all six the same listener, which tells them apart by view id.
     */
    @Override
    public void setupViews() {
        chatContentSwitch = (SwitchButton) findViewById(R.id.settings_chat_show_content);
        chatContentSwitch.setOnCheckedChangeListener(checkedListener);
        pushContentSwitch = (SwitchButton) findViewById(R.id.settings_push_show_content);
        pushContentSwitch.setOnCheckedChangeListener(checkedListener);
        vibrateSwitch = (SwitchButton) findViewById(R.id.settings_push_vibrate);
        vibrateSwitch.setOnCheckedChangeListener(checkedListener);
        soundSwitch = (SwitchButton) findViewById(R.id.settings_push_sound);
        soundSwitch.setOnCheckedChangeListener(checkedListener);
        lightSwitch = (SwitchButton) findViewById(R.id.settings_push_show_notifylight);
        lightSwitch.setOnCheckedChangeListener(checkedListener);
        receiveSwitch = (SwitchButton) findViewById(R.id.settings_receive_notify);
        receiveSwitch.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Opens one editor per event and applies it at the end, after the case for the view id has
     * stored the new value and updated any dependent switches.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences.Editor editor = preferences.edit();
            switch (buttonView.getId()) {
                case R.id.settings_chat_show_content:
                    editor.putBoolean("com.dorrevex.push.key.SETTINGS_SHOW_CHAT", isChecked);
                    // Vibrate, sound and light are forced off, disabled and greyed only when both
                    // chat and push content are off. For example, turning chat off while push is
                    // already off gives true. Turning chat on re-enables the three but does not
                    // check them again.
                    final boolean pushDisable = !isChecked && !pushContentSwitch.isChecked();
                    if (pushDisable) {
                        vibrateSwitch.setChecked(false);
                        soundSwitch.setChecked(false);
                        lightSwitch.setChecked(false);
                    }
                    vibrateSwitch.setEnabled(!pushDisable);
                    soundSwitch.setEnabled(!pushDisable);
                    lightSwitch.setEnabled(!pushDisable);
                    vibrateSwitch.setThumbColorRes(pushDisable ? R.color.grey61 : R.color.green_a400);
                    soundSwitch.setThumbColorRes(pushDisable ? R.color.grey61 : R.color.green_a400);
                    lightSwitch.setThumbColorRes(pushDisable ? R.color.grey61 : R.color.green_a400);
                    break;
                case R.id.settings_push_show_content:
                    editor.putBoolean("com.dorrevex.push.key.SETTINGS_SHOW_PUSH", isChecked);
                    // The same rule as the chat case, with the roles of chat and push swapped.
                    final boolean pushDisable2 = !isChecked && !chatContentSwitch.isChecked();
                    if (pushDisable2) {
                        vibrateSwitch.setChecked(false);
                        soundSwitch.setChecked(false);
                        lightSwitch.setChecked(false);
                    }
                    vibrateSwitch.setEnabled(!pushDisable2);
                    soundSwitch.setEnabled(!pushDisable2);
                    lightSwitch.setEnabled(!pushDisable2);
                    vibrateSwitch.setThumbColorRes(pushDisable2 ? R.color.grey61 : R.color.green_a400);
                    soundSwitch.setThumbColorRes(pushDisable2 ? R.color.grey61 : R.color.green_a400);
                    lightSwitch.setThumbColorRes(pushDisable2 ? R.color.grey61 : R.color.green_a400);
                    break;
                case R.id.settings_push_vibrate:
                    editor.putBoolean("com.dorrevex.push.key.SETTINGS_SHOW_VIBRATE", isChecked);
                    break;
                case R.id.settings_push_sound:
                    editor.putBoolean("com.dorrevex.push.key.SETTINGS_SHOW_SOUND", isChecked);
                    break;
                case R.id.settings_push_show_notifylight:
                    editor.putBoolean("com.dorrevex.push.key.SETTINGS_SHOW_LIGHT", isChecked);
                    break;
                case R.id.settings_receive_notify:
                    editor.putBoolean("com.dorrevex.push.key.SETTINGS_SHOW_RECEIVER", isChecked);
                    // Turning receive off clears all five other switches. Turning it back on
                    // re-enables chat and push but leaves them unchecked.
                    if (!isChecked) {
                        chatContentSwitch.setChecked(false);
                        pushContentSwitch.setChecked(false);
                        vibrateSwitch.setChecked(false);
                        soundSwitch.setChecked(false);
                        lightSwitch.setChecked(false);
                    }
                    chatContentSwitch.setEnabled(isChecked);
                    pushContentSwitch.setEnabled(isChecked);
                    // Read after the clearing above, so with receive off this is always true and
                    // the three stay disabled. With receive on, it depends on chat and push as in
                    // the cases above.
                    final boolean pushDisable3 = !pushContentSwitch.isChecked() && !chatContentSwitch.isChecked();
                    vibrateSwitch.setEnabled(!pushDisable3);
                    soundSwitch.setEnabled(!pushDisable3);
                    lightSwitch.setEnabled(!pushDisable3);
                    chatContentSwitch.setThumbColorRes(isChecked ? R.color.green_a400 : R.color.grey61);
                    pushContentSwitch.setThumbColorRes(!isChecked ? R.color.grey61 : R.color.green_a400);
                    int res = pushDisable3 ? R.color.grey61 : R.color.green_a400;
                    vibrateSwitch.setThumbColorRes(res);
                    soundSwitch.setThumbColorRes(res);
                    lightSwitch.setThumbColorRes(res);
                    break;
                default:
                    break;
            }
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // new value for the next read.
            editor.apply();
        }
    };

}
