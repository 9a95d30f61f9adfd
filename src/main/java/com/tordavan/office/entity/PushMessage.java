/*
 * Holds one push message as parsed by Gson, with its id, title, content, sender and target codes,
 * type, URL and publish time. It also has int fields seq and unread and a ChatContact attachment.
 * writeToParcel and CREATOR carry all fourteen fields in one shared order, so the object reaches
 * other Android components intact.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorrevex.library.chat.model.ChatContact;

public class PushMessage implements Parcelable {
    /**
     * This field, unread and attachment have no SerializedName, so Gson maps them by their own
     * names; they stay 0 or null unless the JSON has keys spelled exactly that way.
     */
    public int seq;

    /**
     * 消息id
     */
    @SerializedName("id")
    public String id;

    /**
     * 标题
     */
    @SerializedName("title")
    public String title;

    /**
     * 内容
     */
    @SerializedName("content")
    public String content;

    /**
     * 收发件类型
     */
    @SerializedName("producetype")
    public int produceType;

    /**
     * 发件人code
     */
    @SerializedName("source")
    public String source;

    /**
     * 目标
     */
    @SerializedName("target")
    public String target;

    /**
     * 接收该推送消息的人
     */
    @SerializedName("mobile_client_userid")
    public String mobileClientUserId;

    /**
     * 推送消息类型
     */
    @SerializedName("type")
    public int type;

    /**
     * 业务code
     */
    @SerializedName("mobile_client_appkey")
    public String mobileClientAppKey;

    /**
     * 消息URL
     */
    @SerializedName("url")
    public String url;

    /**
     * 发布时间
     */
    @SerializedName("publishdate")
    public long publishDate;

    public int unread;

    public ChatContact attachment;

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {

        @Override
        public PushMessage createFromParcel(Parcel source) {
            PushMessage message = new PushMessage();
            message.seq = source.readInt();
            message.id = source.readString();
            message.title = source.readString();
            message.content = source.readString();
            message.produceType = source.readInt();
            message.source = source.readString();
            message.target = source.readString();
            message.mobileClientUserId = source.readString();
            message.type = source.readInt();
            message.mobileClientAppKey = source.readString();
            message.url = source.readString();
            message.publishDate = source.readLong();
            message.unread = source.readInt();
            // Uses the ChatContact class loader to find its CREATOR; a null attachment written by
            // writeParcelable comes back as null.
            message.attachment = source.readParcelable(ChatContact.class.getClassLoader());
            return message;
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seq);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(produceType);
        dest.writeString(source);
        dest.writeString(target);
        dest.writeString(mobileClientUserId);
        dest.writeInt(type);
        dest.writeString(mobileClientAppKey);
        dest.writeString(url);
        // publishDate is a long and is written with writeLong; switching it to an int on one side
        // only would shift every later field, ending with unread and attachment.
        dest.writeLong(publishDate);
        dest.writeInt(unread);
        dest.writeParcelable(attachment, flags);
    }
}
