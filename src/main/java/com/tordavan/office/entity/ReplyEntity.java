/*
 * Represents one reply to a business item as parsed by Gson, with the sender's details, text,
 * time, source type and attached files, and carries it between components as a Parcelable. The
 * eight strings and the file list are written and read back in the same fixed order.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The annotation on replyId spells its JSON key as replayId. The field can be renamed freely, but
 * the key in the annotation must stay as written.
 */
public class ReplyEntity implements Parcelable {

    /**
     * 回复标识
     */
    @SerializedName("replayId")
    public String replyId;

    /**
     * 业务ID
     */
    @SerializedName("businessId")
    public String businessId;

    /**
     * 业务代码
     */
    @SerializedName("businessCode")
    public String businessCode;

    /**
     * 用户编号
     */
    @SerializedName("userAccount")
    public String userAccount;

    /**
     * 回复内容
     */
    @SerializedName("content")
    public String content;

    /**
     * 用户名称
     */
    @SerializedName("userName")
    public String userName;

    /**
     * 添加时间
     */
    @SerializedName("addtime")
    public String addTime;

    /**
     * 来源类型
     */
    @SerializedName("fromType")
    public String fromType;

    /**
     * 文件
     */
    @SerializedName("files")
    public ArrayList<FileEntity> files;

    public static final Creator<ReplyEntity> CREATOR = new Creator<ReplyEntity>() {

        @Override
        public ReplyEntity createFromParcel(Parcel source) {
            ReplyEntity reply = new ReplyEntity();
            reply.replyId = source.readString();
            reply.businessId = source.readString();
            reply.businessCode = source.readString();
            reply.userAccount = source.readString();
            reply.content = source.readString();
            reply.userName = source.readString();
            reply.addTime = source.readString();
            reply.fromType = source.readString();
            // Each file is rebuilt through FileEntity's own CREATOR, so its state value travels
            // with it; a null files list comes back as null.
            reply.files = source.readArrayList(FileEntity.class.getClassLoader());
            return reply;
        }

        @Override
        public ReplyEntity[] newArray(int size) {
            return new ReplyEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(replyId);
        dest.writeString(businessId);
        dest.writeString(businessCode);
        dest.writeString(userAccount);
        dest.writeString(content);
        dest.writeString(userName);
        dest.writeString(addTime);
        dest.writeString(fromType);
        dest.writeList(files);
    }
}
