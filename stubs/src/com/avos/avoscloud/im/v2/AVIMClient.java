/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMClient (LeanCloud chat SDK). In-process: one client
 * per client id; open asks the registered SignatureFactory for the login signature and marks the
 * client online, so that messages sent to it are routed to the registered message handler, and
 * hands that handler the messages sent to it while it was offline. Conversations and their
 * messages live in AVIMConversation's store.
 * Every answer arrives on the main thread.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SignatureFactory;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMClient {

    private static final Map<String, AVIMClient> clients = new HashMap<>();
    private static SignatureFactory signatureFactory;
    static boolean messageQueryCacheEnabled = true;

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();
    boolean online;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    static synchronized AVIMClient onlineClient(String clientId) {
        AVIMClient client = clients.get(clientId);
        return client != null && client.online ? client : null;
    }

    public static void setSignatureFactory(SignatureFactory factory) {
        signatureFactory = factory;
    }

    /**
     * With the cache on, queries answer from the messages this client has already seen; with it
     * off they go to the service's store.
     */
    public static void setMessageQueryCacheEnable(boolean enable) {
        messageQueryCacheEnabled = enable;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public String getClientId() {
        return clientId;
    }

    public void open(final AVIMClientCallback callback) {
        AVIMException error = null;
        try {
            if (signatureFactory != null) {
                signatureFactory.createSignature(clientId, null);
            }
        } catch (AVException e) {
            error = new AVIMException(e.getCode(), e.getMessage());
        }
        online = error == null;
        final AVIMException result = error;
        final List<AVIMTypedMessage> pending = online ? AVIMConversation.takePending(clientId) : new ArrayList<AVIMTypedMessage>();
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, result);
                for (AVIMTypedMessage message : pending) {
                    getConversation(message.getConversationId()).receive(message);
                }
            }
        });
    }

    public void close(final AVIMClientCallback callback) {
        online = false;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    public synchronized AVIMConversation getConversation(String conversationId) {
        AVIMConversation conversation = conversations.get(conversationId);
        if (conversation == null) {
            conversation = new AVIMConversation(this, conversationId);
            conversations.put(conversationId, conversation);
        }
        return conversation;
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /**
     * The creator joins the members if the list leaves it out, as on the service.
     */
    public void createConversation(List<String> members, Map<String, Object> attributes,
                                   final AVIMConversationCreatedCallback callback) {
        if (!online) {
            final AVIMException error = new AVIMException(4301, "Client is not open");
            post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null, error);
                }
            });
            return;
        }
        List<String> allMembers = new ArrayList<>(members);
        if (!allMembers.contains(clientId)) {
            allMembers.add(0, clientId);
        }
        String conversationId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        AVIMConversation.create(conversationId, allMembers, attributes);
        final AVIMConversation conversation = getConversation(conversationId);
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(conversation, null);
            }
        });
    }
}
