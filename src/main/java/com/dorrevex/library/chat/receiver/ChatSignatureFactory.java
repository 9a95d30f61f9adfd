/*
 * Supplies signatures for LeanCloud instant messaging by calling server cloud functions. Each of
 * the two working methods puts the peer id and its targets into a parameter map and makes a
 * blocking AVCloud.callFunction call. It then copies signature, timestamp and nonce from the
 * returned map into a Signature. A result that is not a Map gives null. An AVException is rethrown
 * as a SignatureException with the same code and message. Group signatures are not produced here.
 */
package com.dorrevex.library.chat.receiver;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.Signature;
import com.avos.avoscloud.SignatureFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LeanCloud聊天服务的安全验证
 *
 */

public class ChatSignatureFactory implements SignatureFactory {

    /**
     * Signature for a peer watching other peers; it takes the one-to-one path through the o2oSign
     * cloud function.
     */
    @Override
    public Signature createSignature(String peerId, List<String> watchIds) throws SignatureException {
        // Stays null unless the cloud function answers with a map.
        Signature signature = null;

        Map<String, Object> params = new HashMap<>();
        params.put("self_id", peerId);
        // The watch list is passed to the cloud function as a list value under its own key.
        params.put("watch_ids", watchIds);
        try {
            // Blocks the calling thread until the cloud function responds or fails.
            Object result = AVCloud.callFunction("dorrevex_office_express_o2oSign", params);

            if (result instanceof Map) {
                Map<String, Object> signResult = (Map<String, Object>) result;

                signature = new Signature();
                signature.setSignature(String.valueOf(signResult.get("signature")));
                // Goes through toString before Long.valueOf, so the timestamp parses whether the
                // server sends a number or a digit string.
                signature.setTimestamp(Long.valueOf(signResult.get("timestamp").toString()));
                signature.setNonce(String.valueOf(signResult.get("nonce")));
            }
        } catch (AVException e) {
            // Keeps the server error code, so callers can tell failures apart the same way as with
            // AVException.
            throw new SignatureException(e.getCode(), e.getMessage());
        }
        return signature;
    }

    /**
     * Conversation-level signature: adds the conversation id, target peers and action to the
     * request for the groupSign cloud function.
     */
    @Override
    public Signature createConversationSignature(String peerId, String conversationId,
                                                 List<String> targetIds, String action)
            throws SignatureException {
        Signature signature = null;
        Map<String, Object> params = new HashMap<>();
        params.put("self_id", peerId);
        params.put("group_id", conversationId);
        params.put("group_peer_ids", targetIds);
        params.put("action", action);
        try {
            Object result =
                    AVCloud.callFunction("dorrevex_office_express_groupSign", params);
            // The same map handling as createSignature: a non-map result leaves the signature
            // null.
            if (result instanceof Map) {
                Map<String, Object> signResult = (Map<String, Object>) result;

                signature = new Signature();
                signature.setSignature(String.valueOf(signResult.get("signature")));
                signature.setTimestamp(Long.valueOf(signResult.get("timestamp").toString()));
                signature.setNonce(String.valueOf(signResult.get("nonce")));
            }
        } catch (AVException e) {
            throw new SignatureException(e.getCode(), e.getMessage());
        }
        return signature;
    }

    /**
     * Group signing is not served by this factory; every call returns null whatever the arguments.
     */
    @Override
    public Signature createGroupSignature(String groupId, String peerId, List<String> targetPeerIds, String action) {
        return null;
    }
}
