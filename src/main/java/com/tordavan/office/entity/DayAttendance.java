/*
 * Holds one day's attendance record, which Gson fills by the serialized names and which moves
 * between Android components as a Parcelable. writeToParcel and createFromParcel must handle the
 * fields in the same order: name, day, listPeoples, count.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DayAttendance implements Parcelable{
	@SerializedName("day") public String day;
	@SerializedName("listPeoples") public ArrayList<Project> listPeoples;
	@SerializedName("count") public int count;
	public String name;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(day);
		dest.writeList(listPeoples);
		dest.writeInt(count);
	}
	
	public final static Creator<DayAttendance> CREATOR =new Creator<DayAttendance>() {
		
		@Override
		public DayAttendance createFromParcel(Parcel source) {
			DayAttendance data = new DayAttendance();
			data.name = source.readString();
			data.day = source.readString();
			// readArrayList needs Project's class loader to rebuild the list's items.
			data.listPeoples = source.readArrayList(Project.class.getClassLoader());
			data.count = source.readInt();
			return data;
		}
		
		@Override
		public DayAttendance[] newArray(int size) {
			return new DayAttendance[size];
		}
	};
}
