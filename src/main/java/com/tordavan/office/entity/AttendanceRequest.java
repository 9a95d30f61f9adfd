/*
 * Carries one leave application as received from the server, with Gson mapping each kqgc-prefixed
 * JSON key to a readable field name. It travels between Android components as a Parcelable.
 * writeToParcel and CREATOR write and read the twenty-one fields in one fixed order with matching
 * types. Adding, removing or reordering a field therefore means changing both in the same way;
 * otherwise every later field is read from the wrong bytes.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AttendanceRequest implements Parcelable {

    /**
     * 请假申请标识
     */
    @SerializedName("kqgcId")
    public String id;

    /**
     * 请假申请类型
     */
    @SerializedName("kqgcLx")
    public String kind;

    /**
     * 申请类别
     */
    @SerializedName("kqgcType")
    public String category;

    /**
     * 请假类型
     */
    @SerializedName("kqgcGcType")
    public String subType;

    /**
     * 请假开始时间
     */
    @SerializedName("kqgcStarttime")
    public long startTime;

    /**
     * 请假结束时间
     */
    @SerializedName("kqgcEndtime")
    public long endTime;

    /**
     * 请假原因
     */
    @SerializedName("kqgcDirection")
    public String direction;

    /**
     * 审核人标识
     */
    @SerializedName("kqgcShUserid")
    public String approverId;

    /**
     * 审核人姓名
     */
    @SerializedName("kqgcShUsername")
    public String approverName;

    /**
     * 请假数
     */
    @SerializedName("kqgcCount")
    public int count;

    /**
     * 请假时长
     */
    @SerializedName("kqgcLength")
    public String length;

    /**
     * 请假申请提交时间
     */
    @SerializedName("kqgcSqsj")
    public String submitTime;

    /**
     * 审核时间
     */
    @SerializedName("kqgcShsj")
    public String approveTime;

    /**
     * 请假审核状态
     */
    @SerializedName("kqgcStatus")
    public String status;

    /**
     * 通知方式
     */
    @SerializedName("txfs")
    public String notifyMode;

    /**
     * 请假人名称
     */
    @SerializedName("kqgcUsername")
    public String userName;

    /**
     * 添加人标识
     */
    @SerializedName("kqgcAddUserid")
    public String addUserId;

    /**
     * 添加人名称
     */
    @SerializedName("kqgcAddUsername")
    public String addUserName;

    /**
     * 请假开始时段
     */
    @SerializedName("kqgcStartsd")
    public String startClock;

    /**
     * 请假结束时段
     */
    @SerializedName("kqgcEndsd")
    public String endClock;

    /**
     * Filled from the uList key. It stays null when the JSON has no such key, and that null
     * survives a parcel round trip.
     */
    @SerializedName("uList")
    public ArrayList<IdName> members;

    public static final Creator<AttendanceRequest> CREATOR = new Creator<AttendanceRequest>() {

        @Override
        public AttendanceRequest createFromParcel(Parcel source) {
            AttendanceRequest request = new AttendanceRequest();
            request.id = source.readString();
            request.kind = source.readString();
            request.category = source.readString();
            request.subType = source.readString();
            // startTime and endTime are longs and count is an int, so these reads must stay
            // readLong and readInt to match the writes.
            request.startTime = source.readLong();
            request.endTime = source.readLong();
            request.direction = source.readString();
            request.approverId = source.readString();
            request.approverName = source.readString();
            request.count = source.readInt();
            request.length = source.readString();
            request.submitTime = source.readString();
            request.approveTime = source.readString();
            request.status = source.readString();
            request.notifyMode = source.readString();
            request.userName = source.readString();
            request.addUserId = source.readString();
            request.addUserName = source.readString();
            request.startClock = source.readString();
            request.endClock = source.readString();
            // The IdName class loader is passed so the parcel can rebuild each list element as an
            // IdName.
            request.members = source.readArrayList(IdName.class.getClassLoader());
            return request;
        }

        @Override
        public AttendanceRequest[] newArray(int size) {
            return new AttendanceRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(kind);
        dest.writeString(category);
        dest.writeString(subType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(direction);
        dest.writeString(approverId);
        dest.writeString(approverName);
        dest.writeInt(count);
        dest.writeString(length);
        dest.writeString(submitTime);
        dest.writeString(approveTime);
        dest.writeString(status);
        dest.writeString(notifyMode);
        dest.writeString(userName);
        dest.writeString(addUserId);
        dest.writeString(addUserName);
        dest.writeString(startClock);
        dest.writeString(endClock);
        // writeList writes the size and then each element, and readArrayList in CREATOR reverses
        // exactly that.
        dest.writeList(members);
    }
}
