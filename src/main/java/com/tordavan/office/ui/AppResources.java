/*
 * Holds app-wide constants and helpers: file storage paths under external storage, four lookup
 * tables from keys to drawable resource ids, and shortcuts for long-duration toasts. The tables
 * are filled once by the static initializer when the class loads. The field initializers above it
 * run first in source order, so every map already exists when the puts run. The keys are platform
 * names, integer message types, and file extensions with a leading dot, plus the two extra keys in
 * fileClassIcons.
 */
package com.tordavan.office.ui;

import android.content.Context;
import android.os.Environment;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.sdsmdg.tastytoast.TastyToast;
import com.tordavan.office.R;

import java.io.File;
import java.util.HashMap;

/**
 * 
 * @function：应用程序使用资源类
 *
 */
public final class AppResources {
    
    /**
     * 文件默认储存根目录
     */
    public static final  String storageRoot     = Environment.getExternalStorageDirectory()+File.separator;
    /**
     * 图片编辑默认储存目录
     */
    public static final  String photoEditsDir   = storageRoot+"dorrevex/teacher/photos/edits/";
    /**
     * 图片以及附件默认储存目录
     */
    public static final  String photosDir       = storageRoot+"dorrevex/teacher/photos/";

    
    /**
     * 终端平台图标
     */
    public static final  HashMap<String,Integer> platformIcons          = new HashMap<String,Integer>();

    /**
     * 消息类型图标
     */
    public static final  SparseIntArray          messageTypeIcons       = new SparseIntArray();
    
    /**
     * 附件图片对应的文件类型
     */
    public static final  HashMap<String,Integer> officeFileIcons        = new HashMap<String,Integer>();

    /**
     * 班级空间类型图标
     */
    public static final  HashMap<String,Integer> fileClassIcons         = new HashMap<String,Integer>();
    

    /**
     * Shows the given text as it is for Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
    
    /**
     * This overload makes Toast treat the int as a string resource id, so a number that is not a
     * resource id throws Resources.NotFoundException.
     */
    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves resId to its string first, then delegates, so both TastyToast overloads end in the
     * same makeText call. An unknown id throws from getString.
     */
    public static void TastyToast(Context context,int resId, int type) {
        String message = context.getResources().getString(resId);
        TastyToast(context, message, type);
    }

    // TastyToast.makeText 自行显示提示
    public static void TastyToast(Context context,String message, int type) {
        // type is passed through unchanged as the TastyToast style constant.
        TastyToast.makeText(context, message, TastyToast.LENGTH_LONG, type);
    }

    static {
    	
        // 终端平台图标
        platformIcons.put("ios", R.drawable.terminal_icon_ios);
        // Keys are lowercase platform names. HashMap lookup is case-sensitive, so "Android" misses
        // and get returns null.
        platformIcons.put("android", R.drawable.terminal_icon_mobile);
        platformIcons.put("web", R.drawable.terminal_icon_pc);

        // 一般私聊.群消息
        messageTypeIcons.put(-1, R.drawable.icon_message);
        
        // For a key with no entry, SparseIntArray.get returns 0, which is not a valid drawable;
        // callers can check for 0 or use get(key, default). Here -1, 0 and 121 share the same
        // icon.
        messageTypeIcons.put(0, R.drawable.icon_message);
        messageTypeIcons.put(121, R.drawable.icon_message);
        
        // 单据消息.公告/通知.请假/加班.公文/文件
        messageTypeIcons.put(123, R.drawable.icon_document);
        messageTypeIcons.put(122, R.drawable.icon_notification);
        
        // Lookup matches exact integers only, so each code needs its own entry; 12411 does not
        // fall back to 1241.
        messageTypeIcons.put(1241, R.drawable.icon_leave);
        messageTypeIcons.put(12411, R.drawable.icon_leave);
        
        messageTypeIcons.put(1242, R.drawable.icon_official);
        messageTypeIcons.put(12421, R.drawable.icon_official);
        
        // 计划与总结
        messageTypeIcons.put(127, R.drawable.icon_plan_summary);
        
        // 127 and 1271 through 1278 all map to the plan and summary icon. Any new code in that
        // range needs its own put.
        messageTypeIcons.put(1271, R.drawable.icon_plan_summary);
        messageTypeIcons.put(1272, R.drawable.icon_plan_summary);
        messageTypeIcons.put(1273, R.drawable.icon_plan_summary);
        messageTypeIcons.put(1274, R.drawable.icon_plan_summary);
        messageTypeIcons.put(1275, R.drawable.icon_plan_summary);
        messageTypeIcons.put(1276, R.drawable.icon_plan_summary);
        messageTypeIcons.put(1277, R.drawable.icon_plan_summary);
        messageTypeIcons.put(1278, R.drawable.icon_plan_summary);

        // 图片
        officeFileIcons.put(".jpg", R.drawable.office_file_jpg);
        // Keys are lowercase and include the dot, so an extension taken from "a.JPG" as ".JPG"
        // misses. The null that get returns then throws NullPointerException if it is unboxed to
        // int.
        officeFileIcons.put(".png", R.drawable.office_file_jpg);
        officeFileIcons.put(".gif", R.drawable.office_file_jpg);
        officeFileIcons.put(".jpeg", R.drawable.office_file_jpg);
        officeFileIcons.put(".bmp", R.drawable.office_file_jpg);

        // 压缩包
        officeFileIcons.put(".rar", R.drawable.office_file_zip);
        // .jar is grouped with the archives here and also in fileClassIcons, so both tables give
        // it an archive icon.
        officeFileIcons.put(".zip", R.drawable.office_file_zip);
        officeFileIcons.put(".gz", R.drawable.office_file_zip);
        officeFileIcons.put(".jar", R.drawable.office_file_zip);

        // Word文档
        officeFileIcons.put(".doc", R.drawable.office_file_doc);
        officeFileIcons.put(".docx", R.drawable.office_file_doc);

        // 演示文档
        officeFileIcons.put(".ppt", R.drawable.office_file_ppt);
        officeFileIcons.put(".pptx", R.drawable.office_file_ppt);

        // Excel表格
        officeFileIcons.put(".xls", R.drawable.office_file_xls);
        officeFileIcons.put(".xlsx", R.drawable.office_file_xls);

        // PDF文档
        officeFileIcons.put(".pdf", R.drawable.office_file_pdf);

        // 音乐
        officeFileIcons.put(".mp3", R.drawable.office_file_mp3);
        officeFileIcons.put(".ape", R.drawable.office_file_mp3);
        officeFileIcons.put(".flac", R.drawable.office_file_mp3);

        // 视频
        officeFileIcons.put(".mp4", R.drawable.office_file_video);
        officeFileIcons.put(".rmvb", R.drawable.office_file_video);
        officeFileIcons.put(".avi", R.drawable.office_file_video);
        officeFileIcons.put(".flv", R.drawable.office_file_video);

        // 网页HTML
        officeFileIcons.put(".php", R.drawable.office_file_html);
        // .php and .jsp share the html icon with .html and .htm.
        officeFileIcons.put(".jsp", R.drawable.office_file_html);
        officeFileIcons.put(".html", R.drawable.office_file_html);
        officeFileIcons.put(".htm", R.drawable.office_file_html);

        // 纯文本文档
        officeFileIcons.put(".txt", R.drawable.office_file_txt);
        
        // 文件夹
        fileClassIcons.put(".folder", R.drawable.img_class_bg_icon);

        // Word文档
        // Excel表格
        // PDF文档
        // 演示文档
        // 纯文本文档
        fileClassIcons.put(".doc", R.drawable.img_class_file_icon);
        // Unlike officeFileIcons, which gives each document kind its own icon, this table uses one
        // icon for all of them. The two tables therefore return different icons for the same
        // extension.
        fileClassIcons.put(".docx", R.drawable.img_class_file_icon);
        fileClassIcons.put(".pdf", R.drawable.img_class_file_icon);
        fileClassIcons.put(".ppt", R.drawable.img_class_file_icon);
        fileClassIcons.put(".pptx", R.drawable.img_class_file_icon);
        fileClassIcons.put(".txt", R.drawable.img_class_file_icon);
        fileClassIcons.put(".xls", R.drawable.img_class_file_icon);
        fileClassIcons.put(".xlsx", R.drawable.img_class_file_icon);

        // 网页HTML
        fileClassIcons.put(".html", R.drawable.img_class_lxq_icon);
        fileClassIcons.put(".htm", R.drawable.img_class_lxq_icon);
        fileClassIcons.put(".php", R.drawable.img_class_lxq_icon);
        fileClassIcons.put(".jsp", R.drawable.img_class_lxq_icon);

        // 视频
        fileClassIcons.put(".mp4", R.drawable.img_class_video_icon);
        fileClassIcons.put(".rmvb", R.drawable.img_class_video_icon);
        fileClassIcons.put(".avi", R.drawable.img_class_video_icon);
        fileClassIcons.put(".flv", R.drawable.img_class_video_icon);

        // 图片
        fileClassIcons.put(".png", R.drawable.img_class_gallery_icon);
        fileClassIcons.put(".gif", R.drawable.img_class_gallery_icon);
        fileClassIcons.put(".jpg", R.drawable.img_class_gallery_icon);
        fileClassIcons.put(".jpeg", R.drawable.img_class_gallery_icon);
        fileClassIcons.put(".bmp", R.drawable.img_class_gallery_icon);

        // 压缩包
        fileClassIcons.put(".jar", R.drawable.img_class_rar_icon);
        fileClassIcons.put(".zip", R.drawable.img_class_rar_icon);
        fileClassIcons.put(".rar", R.drawable.img_class_rar_icon);
        fileClassIcons.put(".gz", R.drawable.img_class_rar_icon);

        // 音乐
        fileClassIcons.put(".mp3", R.drawable.img_class_music_icon);
        fileClassIcons.put(".ape", R.drawable.img_class_music_icon);
        fileClassIcons.put(".flac", R.drawable.img_class_music_icon);
        
        // ".other", like ".folder", is not a real extension. A lookup gets these entries only by
        // passing the key by name, for example when an extension has no entry of its own.
        fileClassIcons.put(".other", R.drawable.img_class_qt_icon);
    }

}
