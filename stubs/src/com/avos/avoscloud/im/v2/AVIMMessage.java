/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMMessage (LeanCloud chat SDK): a message with the id,
 * sender, conversation, timestamp and status that the chat service gives it when it is sent.
 * Parcelable, so it travels in intents and is copied field by field between clients.
 */
package com.avos.avoscloud.im.v2;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AVIMMessage implements Parcelable {

    public enum AVIMMessageStatus {
        AVIMMessageStatusNone, AVIMMessageStatusSending, AVIMMessageStatusSent, AVIMMessageStatusFailed
    }

    String messageId;
    String from;
    String conversationId;
    long timestamp;
    AVIMMessageStatus status = AVIMMessageStatus.AVIMMessageStatusNone;

    public String getMessageId() {
        return messageId;
    }

    public String getFrom() {
        return from;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public AVIMMessageStatus getMessageStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(from);
        dest.writeString(conversationId);
        dest.writeLong(timestamp);
        dest.writeInt(status.ordinal());
    }

    void readFromParcel(Parcel source) {
        messageId = source.readString();
        from = source.readString();
        conversationId = source.readString();
        timestamp = source.readLong();
        status = AVIMMessageStatus.values()[source.readInt()];
    }
}
