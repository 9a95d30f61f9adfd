/*
 * Holds one contact that Gson parses from JSON keys such as id, name and headimg, and carries it
 * between Android components as a Parcelable. The fields are private and reached through getters
 * and setters. CREATOR rebuilds the object through those setters, reading the seven strings in
 * exactly the order writeToParcel writes them, which is not the order the fields are declared in.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContactUser implements Parcelable {
    @SerializedName("id")
    private String userid;

    @SerializedName("headimg")
    private String portraitUrl;

    @SerializedName("name")
    private String screenName;

    @SerializedName("groupid")
    private String groupId;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("email")
    private String email;

    @SerializedName("qq")
    private String qq;

    public static final Creator<ContactUser> CREATOR = new Creator<ContactUser>() {

        @Override
        public ContactUser createFromParcel(Parcel source) {
            ContactUser u = new ContactUser();
            // The read order starts with screenName, then mobile, email, qq, userid, groupId and
            // portraitUrl; this sequence must stay identical to the one in writeToParcel.
            u.setScreenName(source.readString());
            u.setMobile(source.readString());
            u.setEmail(source.readString());
            u.setQq(source.readString());
            u.setUserid(source.readString());
            u.setGroupid(source.readString());
            u.setPortraitUrl(source.readString());
            return u;
        }

        @Override
        public ContactUser[] newArray(int size) {
            return new ContactUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The accessor names spell the group as Groupid while the field is groupId; both refer to the
     * same value.
     */
    public String getGroupid() {
        return groupId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getQq() {
        return qq;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getUserid() {
        return userid;
    }

    public void setEmail(String value) {
        email = value;
    }

    public void setGroupid(String value) {
        groupId = value;
    }

    public void setMobile(String value) {
        mobile = value;
    }

    public void setPortraitUrl(String value) {
        portraitUrl = value;
    }

    public void setQq(String value) {
        qq = value;
    }

    public void setScreenName(String value) {
        screenName = value;
    }

    public void setUserid(String value) {
        userid = value;
    }

    /**
     * A change to this write sequence has to be made in createFromParcel too, or the strings land
     * in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(screenName);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(qq);
        dest.writeString(userid);
        dest.writeString(groupId);
        dest.writeString(portraitUrl);
    }

}
