/*
 * Abstract base broadcast receiver that adds nothing to BroadcastReceiver.
 */
package com.dorrevex.library.chat.receiver;

import android.content.BroadcastReceiver;

public abstract class BaseChatReceiver extends BroadcastReceiver {
}
