/*
 * Stand-in for com.avos.avoscloud.SignatureFactory (LeanCloud SDK, 3.x): what the app implements
 * to sign chat logins and conversation changes, with its SignatureException.
 */
package com.avos.avoscloud;

import java.util.List;

public interface SignatureFactory {

    Signature createSignature(String peerId, List<String> watchIds) throws SignatureException;

    Signature createConversationSignature(String peerId, String conversationId, List<String> targetIds,
                                          String action) throws SignatureException;

    Signature createGroupSignature(String groupId, String peerId, List<String> targetPeerIds, String action)
            throws SignatureException;

    class SignatureException extends AVException {
        public SignatureException(int code, String message) {
            super(code, message);
        }
    }
}
