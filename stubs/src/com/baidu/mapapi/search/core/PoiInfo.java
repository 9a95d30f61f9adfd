/*
 * Stand-in for com.baidu.mapapi.search.core.PoiInfo (Baidu search SDK): a place with its name,
 * address, id and point. Parcelable, as the chat's location picker hands it back in an intent.
 */
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * Has only name, address, uid and location; the SDK's PoiInfo also carries further fields such as
 * city and phoneNum.
 */
public class PoiInfo implements Parcelable {

    public String name;
    public String address;
    public String uid;
    public LatLng location;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(uid);
        dest.writeInt(location == null ? 0 : 1);
        if (location != null) {
            dest.writeDouble(location.latitude);
            dest.writeDouble(location.longitude);
        }
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel source) {
            PoiInfo info = new PoiInfo();
            info.name = source.readString();
            info.address = source.readString();
            info.uid = source.readString();
            if (source.readInt() == 1) {
                info.location = new LatLng(source.readDouble(), source.readDouble());
            }
            return info;
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
