/*
 * Stand-in for com.avos.avoscloud.im.v2.messages.AVIMTextMessage (LeanCloud chat SDK): a text
 * message (type -1).
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMTextMessage extends AVIMTypedMessage {

    public AVIMTextMessage() {
        super(-1);
    }
}
