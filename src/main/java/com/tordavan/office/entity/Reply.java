/*
 * Holds one reply as decoded by Gson, with its content, marks, times, unit and person names,
 * fromType and attached files, and moves it through a Parcel. The attachment list sits between
 * time and trueName in both writeToParcel and createFromParcel, and the two methods must keep the
 * same sequence.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 回复详情
 */

public class Reply implements Parcelable {

  @SerializedName("id") public String id;
  @SerializedName("content") public String content;
  @SerializedName("mark") public String mark;
  @SerializedName("readtime") public String readTime;
  @SerializedName("replymark") public String replyMark;
  @SerializedName("untiname") public String unitName;
  @SerializedName("time") public String time;
  /**
   * Declared as List, but after a Parcel round trip it holds the ArrayList returned by
   * readArrayList, whatever list type Gson or a caller stored there.
   */
  @SerializedName("attacheds") public List<FileEntity> attachments;
  @SerializedName("truename") public String trueName;
  @SerializedName("fromType") public String fromType;

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.content);
    dest.writeString(this.mark);
    dest.writeString(this.readTime);
    dest.writeString(this.replyMark);
    dest.writeString(this.unitName);
    dest.writeString(this.time);
    // A null attachment list is written as a marker and restored as null, so code that reads it
    // after unparceling must still check for null.
    dest.writeList(this.attachments);
    dest.writeString(this.trueName);
    dest.writeString(this.fromType);
  }

  public static final Creator<Reply> CREATOR = new Creator<Reply>() {
    @Override public Reply createFromParcel(Parcel in) {
      Reply reply = new Reply();
      reply.id = in.readString();
      reply.content = in.readString();
      reply.mark = in.readString();
      reply.readTime = in.readString();
      reply.replyMark = in.readString();
      reply.unitName = in.readString();
      reply.time = in.readString();
      reply.attachments = in.readArrayList(FileEntity.class.getClassLoader());
      reply.trueName = in.readString();
      reply.fromType = in.readString();
      return reply;
    }

    @Override public Reply[] newArray(int size) {
      return new Reply[size];
    }
  };
}
