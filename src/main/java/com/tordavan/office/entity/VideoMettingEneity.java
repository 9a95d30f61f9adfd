/*
 * Holds a response made of a code, a message and a list of Data records of string fields, all
 * Serializable so the whole response can go through Java serialization.
 */
package com.tordavan.office.entity;

import java.io.Serializable;
import java.util.List;

public class VideoMettingEneity implements Serializable{
    public List<Data> data;
    public String code;
    public String message;

    /**
     * Data is a non-static inner class, so each instance keeps a reference to its enclosing
     * object, which serialization writes along with it.
     */
    public class Data implements Serializable {
        /**
         * 会议ID
         */
        public String id;
        /**
         * 会议号
         */
        public String meetingNum;
        /**
         * 会议名
         */
        public String name;
        /**
         * 开始时间
         */
        public String startTime;
        /**
         * 结束时间
         */
        public String endTime;
        /**
         * 添加人ID
         */
        public String addUserid;
        /**
         * 添加人名字
         */
        public String addUsername;
        /**
         * 内容
         */
        public String content;
        /**
         * 参与人员ID
         */
        public String participantId;
        /**
         * 参与人名字
         */
        public String participantName;
        /**
         * 添加时间
         */
        public String addTime;
    }
}
