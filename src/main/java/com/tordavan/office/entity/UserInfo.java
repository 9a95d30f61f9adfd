/*
 * Holds one user as decoded by Gson, plus the fields remark, state and sequence and a transient
 * checked flag, and moves it through a Parcel. writeToParcel writes the seven bound strings, then
 * remark, then state and sequence, and createFromParcel reads the same ten values in the same
 * order.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Title: UserInfo
 * Description: 用户信息
 */
public class UserInfo implements Parcelable {

  @SerializedName("id") public String id;
  @SerializedName("unitName") public String unitName;
  @SerializedName("userName") public String userName;
  @SerializedName("userAccount") public String userAccount;
  @SerializedName("zd1") public String primaryCode;
  @SerializedName("userQuanpin") public String userQuanPin;
  @SerializedName("userJianpin") public String userJianPin;
  /**
   * remark, state and sequence have no SerializedName, so Gson fills them only from keys named
   * exactly like the fields.
   */
  public String remark;
  public int state;
  public int sequence;
  /**
   * 选中状态(1 选中, 0 未选), 仅供人员选择界面使用, 不来自 JSON
   */
  public transient int checked;

  @Override public int describeContents() {
    return 0;
  }

  /**
   * checked is left out here, so a UserInfo rebuilt by createFromParcel comes back with checked at
   * 0 whatever value it held before.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.unitName);
    dest.writeString(this.userName);
    dest.writeString(this.userAccount);
    dest.writeString(this.primaryCode);
    dest.writeString(this.userQuanPin);
    dest.writeString(this.userJianPin);
    dest.writeString(this.remark);
    dest.writeInt(this.state);
    dest.writeInt(this.sequence);
  }

  public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
    @Override public UserInfo createFromParcel(Parcel in) {
      // The reads mirror writeToParcel: eight strings first, then the two ints state and sequence.
      UserInfo user = new UserInfo();
      user.id = in.readString();
      user.unitName = in.readString();
      user.userName = in.readString();
      user.userAccount = in.readString();
      user.primaryCode = in.readString();
      user.userQuanPin = in.readString();
      user.userJianPin = in.readString();
      user.remark = in.readString();
      user.state = in.readInt();
      user.sequence = in.readInt();
      return user;
    }

    @Override public UserInfo[] newArray(int size) {
      return new UserInfo[size];
    }
  };
}
