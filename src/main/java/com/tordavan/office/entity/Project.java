/*
 * Holds one project record from JSON under the keys id, name, gclx, gcCause and dayNum, and moves
 * it through a Parcel as five strings in field order.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Title: Project
 * Description: 工程
 */

public class Project implements Parcelable {

  @SerializedName("id") public String id;
  @SerializedName("name") public String name;
  @SerializedName("gclx") public String projectType;
  @SerializedName("gcCause") public String cause;
  /**
   * dayNum is a string both in the JSON binding and in the Parcel, so any arithmetic on it needs a
   * parse by the caller.
   */
  @SerializedName("dayNum") public String dayNum;

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeString(this.projectType);
    dest.writeString(this.cause);
    dest.writeString(this.dayNum);
  }

  public static final Creator<Project> CREATOR = new Creator<Project>() {
    // Reads the five strings back in the order writeToParcel wrote them.
    @Override public Project createFromParcel(Parcel in) {
      Project project = new Project();
      project.id = in.readString();
      project.name = in.readString();
      project.projectType = in.readString();
      project.cause = in.readString();
      project.dayNum = in.readString();
      return project;
    }

    @Override public Project[] newArray(int size) {
      return new Project[size];
    }
  };
}
