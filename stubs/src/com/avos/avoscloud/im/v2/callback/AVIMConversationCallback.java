/*
 * Stand-in for com.avos.avoscloud.im.v2.callback.AVIMConversationCallback (LeanCloud chat SDK): the answer to
 * sending a message, delivered on the main thread.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVIMException e);
}
