/*
 * Carries a code, a display name and a checked flag, filled by Gson from the keys code, name and
 * ischecked, and copies itself through a Parcel by using its own setters.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Title: CheckableItem
 */

public class CheckableItem implements Parcelable {

  @SerializedName("code") private String code;
  @SerializedName("name") private String name;
  /**
   * Stays false when the JSON has no ischecked key, because Gson leaves the field at its default.
   */
  @SerializedName("ischecked") private boolean checked;

  @Override public int describeContents() {
    return 0;
  }

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.code);
    dest.writeString(this.name);
    // The boolean is written boxed through writeValue, which tags it with its type, so
    // createFromParcel must read it with readValue and cast it to Boolean, keeping it in third
    // place.
    dest.writeValue(this.checked);
  }

  public static final Creator<CheckableItem> CREATOR = new Creator<CheckableItem>() {
    @Override public CheckableItem createFromParcel(Parcel in) {
      CheckableItem checkableItem = new CheckableItem();
      // Reads in the write order: code, then name, then the boxed flag.
      checkableItem.setCode(in.readString());
      checkableItem.setName(in.readString());
      checkableItem.setChecked((Boolean) in.readValue(Boolean.class.getClassLoader()));
      return checkableItem;
    }

    @Override public CheckableItem[] newArray(int size) {
      return new CheckableItem[size];
    }
  };
}
