// Stand-in for com.yalantis.ucrop.entity.LocalMedia (PictureSelector's uCrop fork): one picked picture or
// video as a local file, with the paths of its compressed and cropped copies where those were made.
package com.yalantis.ucrop.entity;

public class LocalMedia {

    private final String path;
    private final String compressPath;
    private final String cutPath;

    public LocalMedia(String path, String compressPath, String cutPath) {
        this.path = path;
        this.compressPath = compressPath;
        this.cutPath = cutPath;
    }

    public String getPath() {
        return path;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCut() {
        return cutPath != null;
    }

    public String getCutPath() {
        return cutPath;
    }
}
