/*
 * Holds one weekly report or plan as decoded by Gson, with counts, status values, text fields and
 * three nested lists for replies, instructions and files, and moves it through a Parcel.
 * writeToParcel writes twenty-two values that mix strings, ints and lists, and createFromParcel
 * reads them in exactly that order. The lists sit in the middle of the sequence, so a change there
 * shifts every field after it.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Title: WeekPlan
 * Description: 周汇报/计划
 */

public class WeekPlan implements Parcelable {

  @SerializedName("id") public String id;
  @SerializedName("templateName") public String templateName;
  @SerializedName("title") public String title;
  @SerializedName("weekDay") public String weekDay;
  @SerializedName("addTime") public String addTime;
  /**
   * status and weekType are ints while isBb is a string; each is parceled with its matching
   * writeInt or writeString, so changing a field's type means changing both Parcel methods.
   */
  @SerializedName("status") public int status;
  @SerializedName("isbb") public String isBb;
  @SerializedName("addUsername") public String addUserName;
  @SerializedName("readCount") public int readCount;
  /**
   * The field names say reply while the JSON keys say replay; Gson matches only the key strings,
   * so those strings must stay as written.
   */
  @SerializedName("replayCount") public int replyCount;
  @SerializedName("content") public String content;
  /**
   * No SerializedName here, so Gson fills this list only from a key named replies; it is still
   * parceled between content and instructions.
   */
  public ArrayList<Reply> replies;
  /**
   * The JSON key "ldpzList" maps to instructions, a list of ReplyEntity.
   */
  @SerializedName("ldpzList") public ArrayList<ReplyEntity> instructions;
  @SerializedName("fileList") public ArrayList<FileEntity> files;
  @SerializedName("readTime") public String readTime;
  @SerializedName("weekType") public int weekType;
  @SerializedName("addUnitname") public String addUnitName;
  public String remark;
  @SerializedName("replayContent") public String replyContent;
  @SerializedName("replayTime") public String replyTime;
  @SerializedName("businessUserName") public String businessUserName;
  /**
   * serial has no SerializedName and is the last int written to and read from the Parcel.
   */
  public int serial;

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.templateName);
    dest.writeString(this.title);
    dest.writeString(this.weekDay);
    dest.writeString(this.addTime);
    dest.writeInt(this.status);
    dest.writeString(this.isBb);
    dest.writeString(this.addUserName);
    dest.writeInt(this.readCount);
    dest.writeInt(this.replyCount);
    dest.writeString(this.content);
    // Three lists are written in a row, and each is read back with its own element class loader:
    // replies with Reply, instructions with ReplyEntity and files with FileEntity, in this order.
    dest.writeList(this.replies);
    dest.writeList(this.instructions);
    dest.writeList(this.files);
    dest.writeString(this.readTime);
    dest.writeInt(this.weekType);
    dest.writeString(this.addUnitName);
    dest.writeString(this.remark);
    dest.writeString(this.replyContent);
    dest.writeString(this.replyTime);
    dest.writeString(this.businessUserName);
    dest.writeInt(this.serial);
  }

  public static final Creator<WeekPlan> CREATOR = new Creator<WeekPlan>() {
    @Override public WeekPlan createFromParcel(Parcel in) {
      WeekPlan weekPlan = new WeekPlan();
      weekPlan.id = in.readString();
      weekPlan.templateName = in.readString();
      weekPlan.title = in.readString();
      weekPlan.weekDay = in.readString();
      weekPlan.addTime = in.readString();
      weekPlan.status = in.readInt();
      weekPlan.isBb = in.readString();
      weekPlan.addUserName = in.readString();
      weekPlan.readCount = in.readInt();
      weekPlan.replyCount = in.readInt();
      weekPlan.content = in.readString();
      weekPlan.replies = in.readArrayList(Reply.class.getClassLoader());
      weekPlan.instructions = in.readArrayList(ReplyEntity.class.getClassLoader());
      weekPlan.files = in.readArrayList(FileEntity.class.getClassLoader());
      weekPlan.readTime = in.readString();
      weekPlan.weekType = in.readInt();
      weekPlan.addUnitName = in.readString();
      weekPlan.remark = in.readString();
      weekPlan.replyContent = in.readString();
      weekPlan.replyTime = in.readString();
      weekPlan.businessUserName = in.readString();
      weekPlan.serial = in.readInt();
      return weekPlan;
    }

    @Override public WeekPlan[] newArray(int size) {
      return new WeekPlan[size];
    }
  };
}
