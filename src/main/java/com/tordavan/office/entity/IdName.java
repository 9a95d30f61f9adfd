/*
 * Pairs an id with a name, filled by Gson from the keys id and name and sent through a Parcel as
 * two strings in that order.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Title: IdName
 */

public class IdName implements Parcelable {

  @SerializedName("id") private String id;
  @SerializedName("name") private String name;

  @Override public int describeContents() {
    return 0;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.name);
  }

  public static final Creator<IdName> CREATOR = new Creator<IdName>() {
    // Restores through the setters, id first and then name, to match writeToParcel; swapping the
    // reads would swap the two values without any error.
    @Override public IdName createFromParcel(Parcel in) {
      IdName idName = new IdName();
      idName.setId(in.readString());
      idName.setName(in.readString());
      return idName;
    }

    @Override public IdName[] newArray(int size) {
      return new IdName[size];
    }
  };
}
