/*
 * Stand-in for com.avos.avoscloud.im.v2.messages.AVIMAudioMessage (LeanCloud chat SDK): an audio
 * message (type -3) made from an AVFile, which stays on this device. Its duration is read from
 * the file: an AMR-NB file ("#!AMR\n" then 20 ms frames) is timed by counting its frames.
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class AVIMAudioMessage extends AVIMTypedMessage {

    /** Frame bytes after the header byte, by AMR-NB frame type 0..15. */
    private static final int[] AMR_FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    public AVIMAudioMessage() {
        super(-3);
    }

    public AVIMAudioMessage(AVFile file) {
        this();
        localFilePath = file.getLocalPath();
        fileUrl = file.getUrl();
        fileMetaData = new HashMap<>();
        fileMetaData.put("name", file.getName());
        fileMetaData.put("size", new File(localFilePath).length());
        fileMetaData.put("duration", amrDuration(new File(localFilePath)));
    }

    private static double amrDuration(File file) {
        int frames = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] magic = new byte[6];
            in.readFully(magic);
            if (!"#!AMR\n".equals(new String(magic, "US-ASCII"))) {
                return 0d;
            }
            int header;
            while ((header = in.read()) != -1) {
                in.skipBytes(AMR_FRAME_BYTES[(header >> 3) & 0x0F]);
                frames++;
            }
        } catch (IOException e) {
            return frames * 0.02d;
        }
        return frames * 0.02d;
    }

    public double getDuration() {
        Object duration = fileMetaData == null ? null : fileMetaData.get("duration");
        return duration instanceof Number ? ((Number) duration).doubleValue() : 0d;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
