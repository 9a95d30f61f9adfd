/*
 * Immutable result passed back when a request completes, pairing a MessageCode with an optional
 * server message.
 */
package com.tordavan.office.service.message;

/**
 * 请求完成时回调的结果: 结果码及服务器返回的消息(可为空)
 */
public class RequestMessage {

    public enum MessageCode {
        SUCCESSFUL, UNKNOWN
    }

    private final String message;
    private final MessageCode code;

    /**
     * Leaves the message null, for results that carry only a code.
     */
    public RequestMessage(MessageCode code) {
        this(null, code);
    }

    public RequestMessage(String message, MessageCode code) {
        this.message = message;
        this.code = code;
    }

    public MessageCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
