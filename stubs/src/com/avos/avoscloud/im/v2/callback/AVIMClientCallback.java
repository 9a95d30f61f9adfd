/*
 * Stand-in for com.avos.avoscloud.im.v2.callback.AVIMClientCallback (LeanCloud chat SDK): the answer to
 * the client's open and close, delivered on the main thread.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMClientCallback {
    public abstract void done(AVIMClient client, AVIMException e);
}
