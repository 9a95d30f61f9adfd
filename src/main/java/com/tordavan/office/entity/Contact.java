/*
 * Holds one contact entry, filled by Gson from the JSON key shown on each field, and passed
 * through a Parcel as eight strings. writeToParcel and createFromParcel must keep the same order,
 * id first and groupId last, because values are matched only by position. A null string is written
 * and read back as null.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Title: Contact
 * Description: 联系人
 */

public class Contact implements Parcelable {

  @SerializedName("id") public String id;
  @SerializedName("name") public String name;
  @SerializedName("email") public String email;
  @SerializedName("mobile") public String mobile;
  @SerializedName("qq") public String qq;
  /**
   * 用户id
   */
  @SerializedName("userid") public String userId;
  @SerializedName("headimg") public String headImg;
  /**
   * 分组id
   */
  @SerializedName("groupid") public String groupId;

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeString(this.email);
    dest.writeString(this.mobile);
    dest.writeString(this.qq);
    dest.writeString(this.userId);
    dest.writeString(this.headImg);
    dest.writeString(this.groupId);
  }

  public static final Creator<Contact> CREATOR = new Creator<Contact>() {

    // Builds an empty Contact and assigns each field straight from the Parcel in the order
    // writeToParcel used; because all eight values are strings, a misordered read raises no error
    // and silently shifts values.
    @Override public Contact createFromParcel(Parcel source) {
      Contact contact = new Contact();
      contact.id = source.readString();
      contact.name = source.readString();
      contact.email = source.readString();
      contact.mobile = source.readString();
      contact.qq = source.readString();
      contact.userId = source.readString();
      contact.headImg = source.readString();
      contact.groupId = source.readString();
      return contact;
    }

    @Override public Contact[] newArray(int size) {
      return new Contact[size];
    }
  };
}
