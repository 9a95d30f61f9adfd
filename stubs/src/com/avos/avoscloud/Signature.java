/*
 * Stand-in for com.avos.avoscloud.Signature (LeanCloud SDK): the signature, timestamp and nonce
 * that a SignatureFactory hands to the chat service.
 */
package com.avos.avoscloud;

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
}
