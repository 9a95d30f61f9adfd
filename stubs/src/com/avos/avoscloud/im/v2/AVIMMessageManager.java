/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMMessageManager (LeanCloud chat SDK): keeps the
 * handler registered for each message class (a later registration for a class replaces the
 * earlier one) and hands each message a client receives to the handler of its class.
 */
package com.avos.avoscloud.im.v2;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVIMMessageManager {

    private static final Map<Class<?>, AVIMTypedMessageHandler<?>> handlers = new LinkedHashMap<>();

    public static synchronized void registerMessageHandler(Class<? extends AVIMTypedMessage> messageClass,
                                                           AVIMTypedMessageHandler<?> handler) {
        handlers.put(messageClass, handler);
    }

    @SuppressWarnings("unchecked")
    static synchronized void dispatch(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
        for (Map.Entry<Class<?>, AVIMTypedMessageHandler<?>> entry : handlers.entrySet()) {
            if (entry.getKey().isInstance(message)) {
                ((AVIMTypedMessageHandler<AVIMTypedMessage>) entry.getValue()).onMessage(message, conversation, client);
            }
        }
    }
}
