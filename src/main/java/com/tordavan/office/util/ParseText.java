/*
 * Static helpers for Gson mapping of JSON objects, MD5 hex digests, and date and byte-size
 * formatting. One instance method styles the digit runs in a string. The static helpers share only
 * one Gson instance, and each call otherwise stands alone.
 */
package com.tordavan.office.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @function：文本解析工具类(JSON 转实体、MD5、时间与大小格式化、数字样式)
 */
public class ParseText {

    /**
     * One Gson instance shared by every getInstance call.
     */
    private static final Gson gson = new Gson();

    /**
     * 按实体类的 @SerializedName 把 JSON 对象转换为实体, 无法转换时返回 null
     */
    public static Object getInstance(Class<?> cls, JSONObject json) {
        try {
            // The JSONObject is written out as text and parsed again by Gson; only a
            // JsonParseException is turned into null.
            return gson.fromJson(json.toString(), cls);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * MD5 加密, 返回十六进制字符串
     */
    public static String encodeByMD5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(content.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255 so %02x prints exactly two hex
                // digits; for example, byte -1 becomes 255 and prints ff, so the 16-byte digest
                // gives 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to occur.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 把毫秒时间按给定格式转换为文本
     */
    public static String parseTimeFormt(String pattern, long timeInMillis) {
        // A new formatter is built per call, so concurrent calls share no formatter state.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMillis));
    }

    /**
     * 把字节数转换为 B/KB/MB/GB 文本
     */
    public static String formatCalculateResult(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // The thresholds are powers of 1024: 1023 bytes stays 1023B with no decimals, while 1536
        // bytes gives 1536 / 1024 = 1.50KB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024d * 1024)) + "MB";
        }
        return format.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    /**
     * 把文本中的数字以给定的大小、颜色加粗显示
     */
    public SpannableString setDigitalContentStyle(String content, int textSize, int color) {
        if (content == null) {
            return null;
        }
        SpannableString spannableString = SpannableString.valueOf(content);
        // Matches maximal runs of ASCII digits; in "3 of 12", the spans cover "3" and "12".
        Matcher matcher = Pattern.compile("\\d+").matcher(content);
        while (matcher.find()) {
            // The true flag makes textSize a dip value rather than pixels.
            spannableString.setSpan(new AbsoluteSizeSpan(textSize, true),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(color),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
