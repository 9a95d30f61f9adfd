package com.tordavan.office.entity;

import java.io.Serializable;

/**
 * Description:删除会议返回
 */

public class VideoMettingDeleteEneity implements Serializable{

    /**
     * 错误码
     */
    public String code;
    /**
     * 错误消息描述
     */
    public String message;
}
