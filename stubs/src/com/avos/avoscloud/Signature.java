/*
 * Stand-in for com.avos.avoscloud.Signature (LeanCloud SDK): the signature, timestamp and nonce
 * that a SignatureFactory hands to the chat service. isValidFor lets the chat stand-in check it
 * the way the service checks it: against the signing cloud function's own computation.
 */
package com.avos.avoscloud;

import java.util.List;

public class Signature {

    private String signature;
    private long timestamp;
    private String nonce;

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * True when this signature is the one the service computes for the client and peers with
     * this timestamp and nonce.
     */
    public boolean isValidFor(String selfId, List<String> peerIds) {
        return signature != null && nonce != null
                && signature.equals(AVCloud.sign(selfId, AVCloud.joinSorted(peerIds), timestamp, nonce));
    }
}
