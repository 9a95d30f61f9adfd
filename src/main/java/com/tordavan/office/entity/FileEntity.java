/*
 * Describes one file by id, name, path and size as parsed by Gson, plus a state value, and carries
 * all five fields through a Parcel in the same order on write and read.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileEntity implements Parcelable {

    /**
     * 文件id
     */
    @SerializedName("id")
    public String id;

    /**
     * 文件名称
     */
    @SerializedName("name")
    public String name;

    /**
     * 文件地址
     */
    @SerializedName("path")
    public String path;

    /**
     * 文件大小
     */
    @SerializedName("size")
    public long size;

    /**
     * This field has no SerializedName, so Gson sets it only from a JSON key literally named
     * state. Otherwise the initial 1 stays, because Gson builds the object through the implicit
     * no-argument constructor.
     */
    public int state = 1;

    public static final Creator<FileEntity> CREATOR = new Creator<FileEntity>() {

        @Override
        public FileEntity createFromParcel(Parcel source) {
            FileEntity file = new FileEntity();
            file.id = source.readString();
            file.name = source.readString();
            file.path = source.readString();
            file.size = source.readLong();
            file.state = source.readInt();
            return file;
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(state);
    }
}
