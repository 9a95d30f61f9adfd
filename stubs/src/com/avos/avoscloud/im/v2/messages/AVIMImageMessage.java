/*
 * Stand-in for com.avos.avoscloud.im.v2.messages.AVIMImageMessage (LeanCloud chat SDK): an image
 * message (type -2). The image stays on this device (see AVFile): its URL is the local file's
 * file:// URI, and its metadata holds the width and height read from the file, and its size.
 */
package com.avos.avoscloud.im.v2.messages;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AVIMImageMessage extends AVIMTypedMessage {

    public AVIMImageMessage() {
        super(-2);
    }

    public AVIMImageMessage(String localPath) throws IOException {
        this();
        File file = new File(localPath);
        if (!file.isFile()) {
            throw new FileNotFoundException(localPath);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        localFilePath = file.getAbsolutePath();
        fileUrl = Uri.fromFile(file).toString();
        fileMetaData = new HashMap<>();
        if (options.outWidth > 0 && options.outHeight > 0) {
            fileMetaData.put("width", options.outWidth);
            fileMetaData.put("height", options.outHeight);
        }
        fileMetaData.put("size", file.length());
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public Map<String, Object> getFileMetaData() {
        return fileMetaData;
    }
}
