package com.dorrevex.library.hybrid.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人员(选择列表的一行): 姓名、头像地址和选中状态
 */
public class People implements Parcelable {

    public String name;

    public String portraitUrl;

    /**
     * 选中状态: 1 选中, 0 未选
     */
    public int selectState;

    public static final Creator<People> CREATOR = new Creator<People>() {
        @Override
        public People createFromParcel(Parcel source) {
            People people = new People();
            people.name = source.readString();
            people.portraitUrl = source.readString();
            people.selectState = source.readInt();
            return people;
        }

        @Override
        public People[] newArray(int size) {
            return new People[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(portraitUrl);
        dest.writeInt(selectState);
    }
}
