/*
 * Stand-in for com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback (LeanCloud chat SDK): the answer to
 * creating a conversation, delivered on the main thread.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCreatedCallback {
    public abstract void done(AVIMConversation conversation, AVIMException e);
}
