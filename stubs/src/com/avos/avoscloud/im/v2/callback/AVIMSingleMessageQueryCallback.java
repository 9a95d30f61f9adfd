/*
 * Stand-in for com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback (LeanCloud chat SDK): the answer to
 * the last-message query, delivered on the main thread.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMSingleMessageQueryCallback {
    public abstract void done(AVIMMessage message, AVIMException e);
}
