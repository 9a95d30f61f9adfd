/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMConversationQuery (LeanCloud chat SDK): finds the
 * stored conversations whose members are exactly the given ones.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AVIMConversationQuery {

    private final AVIMClient client;
    private List<String> members;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery withMembers(List<String> members) {
        this.members = new ArrayList<>(members);
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final List<AVIMConversation> found = new ArrayList<>();
        // Matches only against conversations kept in this process's memory, whereas the SDK's
        // query asks the chat service.
        for (String conversationId : AVIMConversation.withMemberSet(new HashSet<>(members))) {
            found.add(client.getConversation(conversationId));
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(found, null);
            }
        });
    }
}
