/*
 * Bundles three strings so they can travel together through a Parcel.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no Gson annotations; the fields are plain public strings that may be null, and a null is
 * written and read back as null.
 */
public class StringTriple implements Parcelable {

  public String first;
  public String second;
  public String third;

  @Override public int describeContents() {
    return 0;
  }

  /**
   * first, second and third are written in that order, and createFromParcel reads them in the same
   * order.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.first);
    dest.writeString(this.second);
    dest.writeString(this.third);
  }

  public static final Creator<StringTriple> CREATOR = new Creator<StringTriple>() {

    @Override public StringTriple createFromParcel(Parcel source) {
      StringTriple stringTriple = new StringTriple();
      stringTriple.first = source.readString();
      stringTriple.second = source.readString();
      stringTriple.third = source.readString();
      return stringTriple;
    }

    @Override public StringTriple[] newArray(int size) {
      return new StringTriple[size];
    }
  };
}
