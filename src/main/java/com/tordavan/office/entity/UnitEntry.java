/*
 * Holds one unit's name and its people for grouped person selection; it is mapped from JSON by
 * Gson and passed between components as a Parcelable. writeToParcel and CREATOR must handle the
 * same three fields in the same order: name, the people list, then checkState.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorrevex.library.hybrid.model.People;

import java.util.ArrayList;

/**
 * Title: UnitEntry
 * Description: 单位及其人员列表(人员选择分组)
 */
public class UnitEntry implements Parcelable {

    /**
     * 单位名称
     */
    @SerializedName("name")
    public String name;

    /**
     * 单位人员
     */
    @SerializedName("userlist")
    public ArrayList<People> peoples;

    /**
     * 分组选中状态(1 全部选中, 0 否), 仅界面使用
     */
    public int checkState;

    /**
     * Rebuilds an entry by reading the fields in the order writeToParcel wrote them; reordering
     * either side shifts every later field.
     */
    public static final Creator<UnitEntry> CREATOR = new Creator<UnitEntry>() {

        @Override
        public UnitEntry createFromParcel(Parcel source) {
            UnitEntry unitEntry = new UnitEntry();
            unitEntry.name = source.readString();
            // readArrayList needs People's class loader to recreate the list's elements.
            unitEntry.peoples = source.readArrayList(People.class.getClassLoader());
            unitEntry.checkState = source.readInt();
            return unitEntry;
        }

        @Override
        public UnitEntry[] newArray(int size) {
            return new UnitEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeList(peoples);
        dest.writeInt(checkState);
    }
}
