/*
 * Stand-in for com.avos.avoscloud.im.v2.AVIMTypedMessage (LeanCloud chat SDK): a message of one
 * of the rich types (-1 text, -2 image, -3 audio, -5 location) with its text, attributes, file
 * and location. The parcel form carries the type first, so the CREATOR rebuilds the right kind.
 */
package com.avos.avoscloud.im.v2;

import android.os.Parcel;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.Map;

public abstract class AVIMTypedMessage extends AVIMMessage {

    private final int messageType;
    private String text;
    private Map<String, Object> attrs;
    protected String localFilePath;
    protected String fileUrl;
    protected Map<String, Object> fileMetaData;
    protected AVGeoPoint location;

    protected AVIMTypedMessage(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageType);
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeMap(attrs);
        dest.writeString(localFilePath);
        dest.writeString(fileUrl);
        dest.writeMap(fileMetaData);
        dest.writeInt(location == null ? 0 : 1);
        if (location != null) {
            dest.writeDouble(location.getLatitude());
            dest.writeDouble(location.getLongitude());
        }
    }

    @SuppressWarnings("unchecked")
    private void readTypedFromParcel(Parcel source) {
        readFromParcel(source);
        text = source.readString();
        attrs = source.readHashMap(getClass().getClassLoader());
        localFilePath = source.readString();
        fileUrl = source.readString();
        fileMetaData = source.readHashMap(getClass().getClassLoader());
        if (source.readInt() == 1) {
            location = new AVGeoPoint(source.readDouble(), source.readDouble());
        }
    }

    public static final Creator<AVIMTypedMessage> CREATOR = new Creator<AVIMTypedMessage>() {
        @Override
        public AVIMTypedMessage createFromParcel(Parcel source) {
            AVIMTypedMessage message;
            switch (source.readInt()) {
                case -2:
                    message = new AVIMImageMessage();
                    break;
                case -3:
                    message = new AVIMAudioMessage();
                    break;
                case -5:
                    message = new AVIMLocationMessage();
                    break;
                // Any other type, including the SDK's video (-4) and file (-6) types, is rebuilt
                // here as a plain text message, so its type number becomes -1; the SDK has its own
                // classes for those types.
                default:
                    message = new AVIMTextMessage();
                    break;
            }
            message.readTypedFromParcel(source);
            return message;
        }

        @Override
        public AVIMTypedMessage[] newArray(int size) {
            return new AVIMTypedMessage[size];
        }
    };

    /**
     * A separate copy of this message, as another client receives it.
     */
    AVIMTypedMessage copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
