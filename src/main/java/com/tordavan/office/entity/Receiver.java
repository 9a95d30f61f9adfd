/*
 * Holds one receiver as an id and a name, bound by Gson from receiverid and receivername, with
 * accessors named after those keys, and sends both through a Parcel with the id first.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Title: Receiver
 * Description: 接收人
 */

public class Receiver implements Parcelable {

  @SerializedName("receiverid") private String receiverId;
  @SerializedName("receivername") private String receiverName;

  @Override public int describeContents() {
    return 0;
  }

  public String getReceiverid() {
    return receiverId;
  }

  public String getReceivername() {
    return receiverName;
  }

  public void setReceiverid(String receiverid) {
    this.receiverId = receiverid;
  }

  public void setReceivername(String receivername) {
    this.receiverName = receivername;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.receiverId);
    dest.writeString(this.receiverName);
  }

  public static final Creator<Receiver> CREATOR = new Creator<Receiver>() {
    // Restores the id and then the name through the setters; both are strings, so the order alone
    // decides which value lands in which field.
    @Override public Receiver createFromParcel(Parcel in) {
      Receiver receiver = new Receiver();
      receiver.setReceiverid(in.readString());
      receiver.setReceivername(in.readString());
      return receiver;
    }

    @Override public Receiver[] newArray(int size) {
      return new Receiver[size];
    }
  };
}
