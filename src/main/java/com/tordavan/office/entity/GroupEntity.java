/*
 * Represents a contact group parsed by Gson: an id, a name, a member count and a list of
 * ContactUser members, plus a userid field with no JSON key annotation. It is passed between
 * components as a Parcelable. CREATOR reads userid, groupId, groupName, memberCount and the member
 * list back through the setters, in the order writeToParcel writes them.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupEntity implements Parcelable {
    @SerializedName("id")
    private String groupId;

    @SerializedName("name")
    private String groupName;

    /**
     * The count is stored separately from the member list, so this class does not keep it equal to
     * listFriends.size().
     */
    @SerializedName("membercount")
    private int memberCount;

    @SerializedName("members")
    private ArrayList<ContactUser> listFriends;
    private String userid;

    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {

        @Override
        public GroupEntity createFromParcel(Parcel source) {
            GroupEntity g = new GroupEntity();
            g.setUserid(source.readString());
            g.setGroupId(source.readString());
            g.setGroupName(source.readString());
            g.setMemberCount(source.readInt());
            g.setListFriends(source.readArrayList(ContactUser.class.getClassLoader()));
            return g;
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public ArrayList<ContactUser> getListFriends() {
        // The first call creates and keeps an empty list, so callers never get null here.
        // writeToParcel reads the field directly, though, so it writes a null list if this getter
        // was never called.
        if (listFriends == null) listFriends = new ArrayList<ContactUser>();
        return listFriends;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getUserid() {
        return userid;
    }

    public void setGroupId(String value) {
        groupId = value;
    }

    public void setGroupName(String value) {
        groupName = value;
    }

    public void setListFriends(ArrayList<ContactUser> value) {
        listFriends = value;
    }

    public void setMemberCount(int value) {
        memberCount = value;
    }

    public void setUserid(String value) {
        userid = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userid);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeInt(memberCount);
        dest.writeList(listFriends);
    }
}
