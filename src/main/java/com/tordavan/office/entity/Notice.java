/*
 * Holds one notice as decoded by Gson, with its author and unit fields, the shUserId and
 * shUserName fields, read and reply status, and nested reply and attachment lists, and moves it
 * through a Parcel. writeToParcel emits thirteen strings, then two ints, then two lists, and
 * createFromParcel reads them back in exactly that order. The Parcel carries no names, so
 * reordering either side breaks every value after the change.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 通知通报
 */

public class Notice implements Parcelable {

  @SerializedName("id") public String id;
  @SerializedName("channel") public String channel;
  @SerializedName("title") public String title;
  @SerializedName("content") public String content;
  @SerializedName("addUseraccount") public String addUserAccount;
  @SerializedName("addUsername") public String addUserName;
  @SerializedName("addTime") public String addTime;
  @SerializedName("sendTime") public String sendTime;
  @SerializedName("addUnitid") public String addUnitId;
  @SerializedName("addUnitname") public String addUnitName;
  /**
   * Kept as a string, unlike readStatus and replyStatus, which are ints; each field is parceled
   * with the write and read methods that match its type.
   */
  @SerializedName("status") public String status;
  @SerializedName("shUserid") public String shUserId;
  @SerializedName("shUsername") public String shUserName;
  @SerializedName("readStatus") public int readStatus;
  /**
   * The Java field name differs from the JSON key replayStatus; Gson goes only by the
   * SerializedName string, so the field can be renamed but the key cannot change.
   */
  @SerializedName("replayStatus") public int replyStatus;
  @SerializedName("replys") public ArrayList<Reply> replies;
  @SerializedName("attacheds") public ArrayList<FileEntity> attachments;

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.channel);
    dest.writeString(this.title);
    dest.writeString(this.content);
    dest.writeString(this.addUserAccount);
    dest.writeString(this.addUserName);
    dest.writeString(this.addTime);
    dest.writeString(this.sendTime);
    dest.writeString(this.addUnitId);
    dest.writeString(this.addUnitName);
    dest.writeString(this.status);
    dest.writeString(this.shUserId);
    dest.writeString(this.shUserName);
    dest.writeInt(this.readStatus);
    dest.writeInt(this.replyStatus);
    // Replies are written before attachments here, the reverse of Article; createFromParcel
    // follows this class's own order.
    dest.writeList(this.replies);
    dest.writeList(this.attachments);
  }

  public static final Creator<Notice> CREATOR = new Creator<Notice>() {
    @Override public Notice createFromParcel(Parcel in) {
      Notice notice = new Notice();
      notice.id = in.readString();
      notice.channel = in.readString();
      notice.title = in.readString();
      notice.content = in.readString();
      notice.addUserAccount = in.readString();
      notice.addUserName = in.readString();
      notice.addTime = in.readString();
      notice.sendTime = in.readString();
      notice.addUnitId = in.readString();
      notice.addUnitName = in.readString();
      notice.status = in.readString();
      notice.shUserId = in.readString();
      notice.shUserName = in.readString();
      notice.readStatus = in.readInt();
      notice.replyStatus = in.readInt();
      // Each list is read with the class loader of its element type so that the nested objects can
      // be rebuilt; a list written as null comes back null.
      notice.replies = in.readArrayList(Reply.class.getClassLoader());
      notice.attachments = in.readArrayList(FileEntity.class.getClassLoader());
      return notice;
    }

    @Override public Notice[] newArray(int size) {
      return new Notice[size];
    }
  };
}
