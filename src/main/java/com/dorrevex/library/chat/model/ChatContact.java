/*
 * Holds one chat contact's ten string fields. Gson reads them from JSON through the serialized
 * names, and the class moves between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel work as a pair: the first writes the fields in a fixed order, and the
 * second reads them back in that same order into a new instance.
 */
package com.dorrevex.library.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 聊天联系人
 */
public class ChatContact implements Parcelable {

    /**
     * Each annotation fixes the JSON key Gson uses for its field. A Java field can be renamed
     * without touching the wire format, but changing a key string stops existing payloads from
     * filling that field.
     */
    @SerializedName("chat_incoming_userid")
    public String incomingUserId;
    @SerializedName("chat_outgoing_userid")
    public String outgoingUserId;
    @SerializedName("chat_incoming_avatar")
    public String incomingAvatar;
    @SerializedName("chat_outgoing_avatar")
    public String outgoingAvatar;
    @SerializedName("chat_incoming_name")
    public String incomingName;
    @SerializedName("chat_outgoing_name")
    public String outgoingName;
    @SerializedName("chat_tel")
    public String tel;
    @SerializedName("chat_conversation_info")
    public String conversationInfo;
    @SerializedName("chat_incoming_detail")
    public String incomingDetail;
    @SerializedName("chat_outgoing_detail")
    public String outgoingDetail;

    /**
     * Zero means the parcel carries no file descriptors, which matches the class because every
     * field is a plain string.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A parcel stores no field names, so values are matched only by position. Any change here
     * needs the same change in createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(incomingUserId);
        dest.writeString(outgoingUserId);
        dest.writeString(incomingAvatar);
        dest.writeString(outgoingAvatar);
        dest.writeString(incomingName);
        dest.writeString(outgoingName);
        dest.writeString(tel);
        dest.writeString(conversationInfo);
        dest.writeString(incomingDetail);
        dest.writeString(outgoingDetail);
    }

    public static final Creator<ChatContact> CREATOR = new Creator<ChatContact>() {
        @Override
        public ChatContact createFromParcel(Parcel source) {
            // A null written with writeString is read back as null, so unset fields survive the
            // round trip.
            ChatContact entity = new ChatContact();
            entity.incomingUserId = source.readString();
            entity.outgoingUserId = source.readString();
            entity.incomingAvatar = source.readString();
            entity.outgoingAvatar = source.readString();
            entity.incomingName = source.readString();
            entity.outgoingName = source.readString();
            entity.tel = source.readString();
            entity.conversationInfo = source.readString();
            entity.incomingDetail = source.readString();
            entity.outgoingDetail = source.readString();
            return entity;
        }

        @Override
        public ChatContact[] newArray(int size) {
            return new ChatContact[size];
        }
    };
}
