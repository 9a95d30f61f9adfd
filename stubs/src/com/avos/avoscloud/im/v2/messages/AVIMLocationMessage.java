/*
 * Stand-in for com.avos.avoscloud.im.v2.messages.AVIMLocationMessage (LeanCloud chat SDK): a
 * location message (type -5) with its point and text.
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMLocationMessage extends AVIMTypedMessage {

    public AVIMLocationMessage() {
        super(-5);
    }

    public AVGeoPoint getLocation() {
        return location;
    }

    public void setLocation(AVGeoPoint location) {
        this.location = location;
    }
}
