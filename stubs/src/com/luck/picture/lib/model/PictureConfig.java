// Stand-in for com.luck.picture.lib.model.PictureConfig (PictureSelector 1.x): opens the system's picker
// (ACTION_GET_CONTENT, several allowed) or camera (ACTION_IMAGE_CAPTURE / ACTION_VIDEO_CAPTURE) for the
// calling activity, copies the chosen media into the app's cache, compresses pictures when the options
// ask for it, and hands the result to the OnSelectResultCallback.
package com.luck.picture.lib.model;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, whose media carry their path in the device's storage, each media here points
 * to a fresh copy in the app's cache under picture/, named from the time and the folder's file
 * count.
 */
public class PictureConfig {

    public interface OnSelectResultCallback {
        /** The pictures picked from the gallery. */
        void onSelectSuccess(List<LocalMedia> medias);

        /** The picture taken with the camera. */
        void onSelectSuccess(LocalMedia media);
    }

    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final String FRAGMENT_TAG = "com.luck.picture.lib.PictureRequest";
    /** Longest side of a compressed picture, in pixels. */
    private static final int COMPRESS_MAX_SIZE = 1280;
    private static final int COMPRESS_QUALITY = 80;

    private static final PictureConfig instance = new PictureConfig();
    private FunctionOptions options;

    public static PictureConfig getInstance() {
        return instance;
    }

    public PictureConfig init(FunctionOptions options) {
        this.options = options;
        return this;
    }

    public void openPhoto(Activity activity, OnSelectResultCallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(options.type == 1 ? "image/*" : "video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        request(activity, intent, REQUEST_PICK, callback);
    }

    /**
     * No EXTRA_OUTPUT is passed, so an image camera returns only the small bitmap in the "data"
     * extra, while the library's camera call saves the full-size picture to a file.
     */
    public void startOpenCamera(Activity activity, OnSelectResultCallback callback) {
        Intent intent = new Intent(options.type == 1 ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        request(activity, intent, REQUEST_CAMERA, callback);
    }

    private void request(Activity activity, Intent intent, int requestCode, OnSelectResultCallback callback) {
        FragmentManager manager = activity.getFragmentManager();
        Fragment old = manager.findFragmentByTag(FRAGMENT_TAG);
        if (old != null) {
            manager.beginTransaction().remove(old).commitNow();
        }
        RequestFragment fragment = new RequestFragment();
        fragment.options = options;
        fragment.callback = callback;
        fragment.pending = intent;
        fragment.requestCode = requestCode;
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
    }

    /**
     * Headless fragment that starts the system activity and receives its result.
     */
    public static class RequestFragment extends Fragment {
        FunctionOptions options;
        OnSelectResultCallback callback;
        Intent pending;
        int requestCode;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across a configuration change, so the result still finds its callback.
            setRetainInstance(true);
            if (pending != null) {
                startActivityForResult(pending, requestCode);
                pending = null;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode != Activity.RESULT_OK || data == null || callback == null) {
                return;
            }
            Context context = getActivity();
            List<LocalMedia> medias = new ArrayList<>();
            try {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        medias.add(toMedia(context, options, clip.getItemAt(i).getUri(), null));
                    }
                } else if (data.getData() != null) {
                    medias.add(toMedia(context, options, data.getData(), null));
                } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    // A camera asked for no output file returns its picture in the "data" extra.
                    medias.add(toMedia(context, options, null, (Bitmap) data.getExtras().get("data")));
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (requestCode == REQUEST_CAMERA) {
                if (!medias.isEmpty()) {
                    callback.onSelectSuccess(medias.get(0));
                }
            } else {
                callback.onSelectSuccess(medias);
            }
        }
    }

    /** Copies the media into the cache folder and, for pictures with compression on, writes a compressed copy. */
    private static LocalMedia toMedia(Context context, FunctionOptions options, Uri uri, Bitmap bitmap) throws IOException {
        File dir = new File(context.getCacheDir(), "picture");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = "media_" + System.currentTimeMillis() + "_" + dir.list().length;
        File file;
        if (bitmap != null) {
            file = new File(dir, name + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } else {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            file = new File(dir, name + "." + (extension != null ? extension : options.type == 1 ? "jpg" : "mp4"));
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot read " + uri);
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
        }
        String compressPath = null;
        if (options.compress && options.type == 1) {
            compressPath = compress(file, new File(dir, name + "_compressed.jpg"));
        }
        return new LocalMedia(file.getAbsolutePath(), compressPath, null);
    }

    /** Scales the picture down to COMPRESS_MAX_SIZE and writes it as JPEG; null if it can't be decoded. */
    private static String compress(File source, File target) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= COMPRESS_MAX_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), decode);
        if (bitmap == null) {
            return null;
        }
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target.getAbsolutePath();
    }
}
