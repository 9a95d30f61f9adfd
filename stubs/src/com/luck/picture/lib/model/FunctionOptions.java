// Stand-in for com.luck.picture.lib.model.FunctionOptions (PictureSelector 1.x): the options of one pick,
// built with FunctionOptions.Builder and read by PictureConfig.
package com.luck.picture.lib.model;

public class FunctionOptions {

    /** 1 pictures, otherwise videos. */
    int type;
    boolean compress;
    /** Which compressor; here only the framework's JPEG encoding is at hand. */
    int compressFlag;
    /** Crop, preview and numbered checks belong to the library's own picker screens, which the
     *  system picker used here replaces; they are kept as given. */
    boolean enableCrop;
    boolean enablePreview;
    boolean checkNumMode;

    private FunctionOptions() {
    }

    public static class Builder {
        private final FunctionOptions options = new FunctionOptions();

        public Builder setType(int type) {
            options.type = type;
            return this;
        }

        public Builder setCompress(boolean compress) {
            options.compress = compress;
            return this;
        }

        public Builder setCompressFlag(int compressFlag) {
            options.compressFlag = compressFlag;
            return this;
        }

        public Builder setEnableCrop(boolean enableCrop) {
            options.enableCrop = enableCrop;
            return this;
        }

        public Builder setEnablePreview(boolean enablePreview) {
            options.enablePreview = enablePreview;
            return this;
        }

        public Builder setCheckNumMode(boolean checkNumMode) {
            options.checkNumMode = checkNumMode;
            return this;
        }

        public FunctionOptions create() {
            return options;
        }
    }
}
