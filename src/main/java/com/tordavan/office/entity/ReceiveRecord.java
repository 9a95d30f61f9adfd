/*
 * Holds one receive record for a file: the receiving unit and person, the receive status, source
 * and time, and the reply status, source and time, all as strings bound by Gson from lower-case
 * JSON keys. The fields are private and reached through getters and setters named after the JSON
 * keys rather than the fields. writeToParcel writes nine strings in declaration order, and
 * createFromParcel restores them through the setters in that same order.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 文件接收记录
 */

public class ReceiveRecord implements Parcelable {

  @SerializedName("id") private String id;
  @SerializedName("receiveunitname") private String receiveUnitName;
  @SerializedName("receivetruename") private String receiveTrueName;
  @SerializedName("receivestatus") private String receiveStatus;
  @SerializedName("receivesource") private String receiveSource;
  @SerializedName("receivetime") private String receiveTime;
  /**
   * Gson fills replyStatus only from the key written exactly as given here; the getter and setter
   * carry the same form, getReplytatus and setReplytatus.
   */
  @SerializedName("replytatus") private String replyStatus;
  @SerializedName("replysource") private String replySource;
  @SerializedName("replytime") private String replyTime;

  @Override public int describeContents() {
    return 0;
  }

  public String getId() {
    return id;
  }

  /**
   * The accessor names follow the JSON key casing, for example getReceivesource for receiveSource,
   * so renaming a field leaves the names callers use unchanged.
   */
  public String getReceivesource() {
    return receiveSource;
  }

  public String getReceivestatus() {
    return receiveStatus;
  }

  public String getReceivetime() {
    return receiveTime;
  }

  public String getReceivetruename() {
    return receiveTrueName;
  }

  public String getReceiveunitname() {
    return receiveUnitName;
  }

  public String getReplysource() {
    return replySource;
  }

  public String getReplytatus() {
    return replyStatus;
  }

  public String getReplytime() {
    return replyTime;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setReceivesource(String receivesource) {
    this.receiveSource = receivesource;
  }

  public void setReceivestatus(String receivestatus) {
    this.receiveStatus = receivestatus;
  }

  public void setReceivetime(String receivetime) {
    this.receiveTime = receivetime;
  }

  public void setReceivetruename(String receivetruename) {
    this.receiveTrueName = receivetruename;
  }

  public void setReceiveunitname(String receiveunitname) {
    this.receiveUnitName = receiveunitname;
  }

  public void setReplysource(String replysource) {
    this.replySource = replysource;
  }

  public void setReplytatus(String replytatus) {
    this.replyStatus = replytatus;
  }

  public void setReplytime(String replytime) {
    this.replyTime = replytime;
  }

  /**
   * The order is id, unit name, true name, status, source and time, then reply status, source and
   * time; createFromParcel must read in this same sequence.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.receiveUnitName);
    dest.writeString(this.receiveTrueName);
    dest.writeString(this.receiveStatus);
    dest.writeString(this.receiveSource);
    dest.writeString(this.receiveTime);
    dest.writeString(this.replyStatus);
    dest.writeString(this.replySource);
    dest.writeString(this.replyTime);
  }

  public static final Creator<ReceiveRecord> CREATOR = new Creator<ReceiveRecord>() {
    @Override public ReceiveRecord createFromParcel(Parcel in) {
      // Each setter receives the next string from the Parcel; because all nine values are strings,
      // a misordered read does not fail but puts a value in the wrong field.
      ReceiveRecord receiveRecord = new ReceiveRecord();
      receiveRecord.setId(in.readString());
      receiveRecord.setReceiveunitname(in.readString());
      receiveRecord.setReceivetruename(in.readString());
      receiveRecord.setReceivestatus(in.readString());
      receiveRecord.setReceivesource(in.readString());
      receiveRecord.setReceivetime(in.readString());
      receiveRecord.setReplytatus(in.readString());
      receiveRecord.setReplysource(in.readString());
      receiveRecord.setReplytime(in.readString());
      return receiveRecord;
    }

    @Override public ReceiveRecord[] newArray(int size) {
      return new ReceiveRecord[size];
    }
  };
}
