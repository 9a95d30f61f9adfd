/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMException (LeanCloud chat SDK): a chat error.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {

    public AVIMException(int code, String message) {
        super(code, message);
    }
}
