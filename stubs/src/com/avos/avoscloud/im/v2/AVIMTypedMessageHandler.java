/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMTypedMessageHandler (LeanCloud chat SDK): what the
 * app registers with AVIMMessageManager to be handed each typed message a client receives.
 */
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessageHandler<T extends AVIMTypedMessage> {

    public abstract void onMessage(T message, AVIMConversation conversation, AVIMClient client);
}
