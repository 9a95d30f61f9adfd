/*
 * Stand-in for com.avos.avoscloud.AVFile (LeanCloud file storage). In-process, the file stays
 * where it is on this device: its URL is the local file's file:// URI, which the chat messages
 * carry to the other client.
 */
package com.avos.avoscloud;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

public class AVFile {

    private final String name;
    private final File file;

    private AVFile(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        File file = new File(absoluteLocalPath);
        if (!file.isFile()) {
            throw new FileNotFoundException(absoluteLocalPath);
        }
        return new AVFile(name, file);
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return file.getAbsolutePath();
    }

    public String getUrl() {
        return Uri.fromFile(file).toString();
    }
}
