/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMConversation (LeanCloud chat SDK). In-process, the
 * service's store of conversations (members, attributes, messages in sending order) is kept in
 * memory here. sendMessage stamps and stores the message and hands a copy to every other member
 * whose client is open, through AVIMMessageManager's handler; a member who is offline gets it
 * when the client next opens. History queries answer from the
 * store, or from this client's own messages while the query cache is on. Answers arrive on the
 * main thread.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AVIMConversation {

    private static class Record {
        final List<String> members;
        final Map<String, Object> attributes;
        final List<AVIMTypedMessage> messages = new ArrayList<>();

        Record(List<String> members, Map<String, Object> attributes) {
            this.members = members;
            this.attributes = attributes;
        }
    }

    private static final Map<String, Record> store = new HashMap<>();
    /** Messages kept for members who were offline, by client id. */
    private static final Map<String, List<AVIMTypedMessage>> pending = new HashMap<>();
    private static long lastTimestamp;

    private final AVIMClient client;
    private final String conversationId;
    /** The messages of this conversation that this client has sent or received. */
    private final List<AVIMTypedMessage> seen = new ArrayList<>();

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    static synchronized void create(String conversationId, List<String> members, Map<String, Object> attributes) {
        store.put(conversationId, new Record(members, new HashMap<>(attributes)));
    }

    static synchronized List<AVIMTypedMessage> takePending(String clientId) {
        List<AVIMTypedMessage> messages = pending.remove(clientId);
        return messages == null ? new ArrayList<AVIMTypedMessage>() : messages;
    }

    static synchronized List<String> withMemberSet(Set<String> members) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Record> entry : store.entrySet()) {
            if (new HashSet<>(entry.getValue().members).equals(members)) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    public String getConversationId() {
        return conversationId;
    }

    /**
     * Every message is stored on the service; flags ask for transient or receipted delivery, which
     * this stand-in does not make.
     */
    public void sendMessage(final AVIMTypedMessage message, int flags, final AVIMConversationCallback callback) {
        message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending;
        // Sender and conversation are set before anything can fail, as the SDK does.
        message.from = client.getClientId();
        message.conversationId = conversationId;
        final AVIMException error;
        final List<AVIMClient> receivers = new ArrayList<>();
        final List<AVIMTypedMessage> copies = new ArrayList<>();
        synchronized (AVIMConversation.class) {
            Record record = store.get(conversationId);
            if (!client.online) {
                error = new AVIMException(4301, "Client is not open");
            } else if (record == null || !record.members.contains(client.getClientId())) {
                error = new AVIMException(4401, "Conversation not found or client is not a member");
            } else {
                error = null;
                message.messageId = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
                lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
                message.timestamp = lastTimestamp;
                AVIMTypedMessage stored = message.copy();
                stored.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent;
                record.messages.add(stored);
                for (String member : record.members) {
                    AVIMClient receiver = AVIMClient.onlineClient(member);
                    if (receiver != null && receiver != client) {
                        receivers.add(receiver);
                        copies.add(stored.copy());
                    } else if (receiver == null) {
                        if (!pending.containsKey(member)) pending.put(member, new ArrayList<AVIMTypedMessage>());
                        pending.get(member).add(stored.copy());
                    }
                }
            }
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent;
                    seen.add(message);
                } else {
                    message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed;
                }
                callback.done(error);
                for (int i = 0; i < receivers.size(); i++) {
                    receivers.get(i).getConversation(conversationId).receive(copies.get(i));
                }
            }
        });
    }

    /** This client's side of the conversation receives the message: seen, and handed to the registered handler. */
    void receive(AVIMTypedMessage message) {
        seen.add(message);
        AVIMMessageManager.dispatch(message, this, client);
    }

    private List<AVIMTypedMessage> source() {
        if (AVIMClient.messageQueryCacheEnabled) {
            return new ArrayList<>(seen);
        }
        List<AVIMTypedMessage> copies = new ArrayList<>();
        synchronized (AVIMConversation.class) {
            Record record = store.get(conversationId);
            if (record != null) {
                for (AVIMTypedMessage message : record.messages) {
                    copies.add(message.copy());
                }
            }
        }
        return copies;
    }

    public void getLastMessage(final AVIMSingleMessageQueryCallback callback) {
        List<AVIMTypedMessage> messages = source();
        final AVIMMessage last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(last, null);
            }
        });
    }

    /**
     * Up to limit messages sent before the given one (by id, or else by timestamp), oldest first.
     */
    public void queryMessages(String messageId, long timestamp, int limit, final AVIMMessagesQueryCallback callback) {
        List<AVIMTypedMessage> messages = source();
        int end = 0;
        while (end < messages.size() && !messages.get(end).getMessageId().equals(messageId)
                && messages.get(end).getTimestamp() < timestamp) {
            end++;
        }
        final List<AVIMMessage> page = new ArrayList<AVIMMessage>(messages.subList(Math.max(0, end - limit), end));
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(page, null);
            }
        });
    }
}
