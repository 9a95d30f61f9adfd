/*
 * Static chat helpers. Regex scanning yields GroupItem ranges, which feed the emoji and digit text
 * styling. Message text is Base64-wrapped behind a fixed prefix, and timestamps are turned into
 * relative text. Other helpers cover pixel and image sizing, a preference flag for an open chat
 * room, opening the IM client, and finding a conversation by its members. The two date methods
 * share one SimpleDateFormat and set its pattern again before each format call.
 */
package com.dorrevex.library.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Base64;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.dorrevex.library.chat.R;
import com.dorrevex.library.chat.actions.ChatClient;
import com.dorrevex.library.chat.model.EmojiCodes;
import com.dorrevex.library.chat.views.VerticalAlignImageSpan;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatMessageUtils {

    /**
     * Gives only the day number, 1 to 31, so two dates in different months can match;
     * parseTimestampToText pairs it with an under-seven-hours check.
     */
    private static int dayOfMonth(long timestamp) {
        dateFormat.applyPattern("d");
        return Integer.parseInt(dateFormat.format(timestamp));
    }

    /**
     * Shared by dayOfMonth and parseTimestampToText; each sets its own pattern first, because the
     * last caller's pattern stays applied.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat();

    /**
     * One regex match. beginIndex is inclusive and endIndex exclusive, as Matcher gives them, so
     * both go straight into setSpan.
     */
    public static class GroupItem implements Serializable {

        private static final long serialVersionUID = -5447409204214324483L;
        public String value; // 分组值
        public int beginIndex; // 分组在字符串中开始位置
        public int endIndex; // 分组在字符串中结束位置
    }

    /**
     * 根据正则表达式把传经来的字符串分组(类似抓包)
     *
     * @return 返回分组列表，列表中每一个对象是一个分组，包含首末位置索引
     */
    public static List<GroupItem> analysisTextPattern(Pattern pattern,
                                                      CharSequence s) {
        // Returns an empty list, not null, when nothing matches.
        List<GroupItem> groupItems = new ArrayList<>();
        Matcher m = pattern.matcher(s);// 需要分析的字符串
        // find() walks non-overlapping matches from left to right, so the list is in text order.
        while (m.find()) {
            GroupItem groupItem = new GroupItem();
            groupItem.beginIndex = m.start();
            groupItem.endIndex = m.end();
            groupItem.value = m.group();
            groupItems.add(groupItem);
        }
        return groupItems;
    }

    /**
     * 调整字符的显示样式
     *
     * @param type 常用的是 Typeface.BOLD / Typeface.NORMAL / Typeface.ITALIC /
     *             Typeface.BOLD_ITALIC
     */
    public static SpannableString arrangeContentStyle(String content,
                                                      int beginIndex, int endIndex, int color, int textSize, int type) {
        // Null content gives null; begin and end must lie within the string with begin not past
        // end, or setSpan throws.
        if (content == null) {
            return null;
        }

        SpannableString spannableString = SpannableString.valueOf(content);
        // The true flag makes textSize a dip value rather than raw pixels.
        spannableString.setSpan(
                new AbsoluteSizeSpan(textSize, true),
                beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(type), beginIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), beginIndex,
                endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static String contentBase64Decode(String content) {
        String result = content;
        // Only text carrying the estdc prefix is decoded; anything else, including null, comes
        // back unchanged, so plain and encoded messages can go through the same call.
        if (content != null && content.startsWith("estdc")) {
            // The DEFAULT decoder skips the line breaks that the DEFAULT encoder adds.
            byte[] decodeContent = Base64.decode(content.substring("estdc".length()), Base64.DEFAULT);
            result = new String(decodeContent, Charset.forName("UTF-8"));
        }
        return result;
    }

    public static String contentBase64Encode(String content) {
        String result = content;
        if (result != null) {
            // DEFAULT wraps the output every 76 characters and ends it with a newline; for example
            // "hi" becomes "aGk=\n" before the prefix is added.
            result = Base64.encodeToString(result.getBytes(
                    Charset.forName("UTF-8")), Base64.DEFAULT);
            StringBuilder stringBuilder = new StringBuilder(result);
            // The prefix is what contentBase64Decode looks for to tell encoded text apart.
            stringBuilder.insert(0, "estdc");
            result = stringBuilder.toString();
        }
        return result;
    }

    public static boolean dateNeedsUpdated(Context context, long timestamp, String text) {
        // True when no text exists yet, or when the stored text equals the text worked out now for
        // that timestamp.
        return text == null || text.equals(parseTimestampToText(context, timestamp));
    }

    public static int dip2px(Context context, float value) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
        // 10 dip at density 1.5 is 15.5, which becomes 15.
        return (int) (value * scale + 0.5f);
    }

    public static boolean getChatRoomIsOpening(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "CHAT_CONFIG_PREFERENCE", Context.MODE_PRIVATE);
        // False until setChatRoomIsOpening has written the flag.
        return sharedPreferences.getBoolean("chat.config.isOpening", false);
    }

    public static void openChatClient(String selfPeerId) {
        AVIMClient client = AVIMClient.getInstance(selfPeerId);
        // Opening is asynchronous, so this method returns before the client is ready.
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    // The client is handed to ChatClient only on success; on failure the error is
                    // only printed and ChatClient is not updated.
                    ChatClient.setAVIMClient(avimClient);
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将字符串中的表情字符转为表情图标
     *
     */
    public static SpannableStringBuilder parseSmileyContent(Context context, CharSequence original) {
        SpannableStringBuilder builder = SpannableStringBuilder.valueOf(original);
        // Matches bracketed tokens of CJK characters, word characters or hyphens, such as
        // "[smile]"; the brackets are part of the match.
        Pattern pattern = Pattern.compile("\\[[\\u4e00-\\u9fa5\\w\\-]+\\]");
        List<GroupItem> matchers = analysisTextPattern(pattern, original);
        for (GroupItem groupItem : matchers) {
            String key = groupItem.value;
            // The table maps drawable resource ids to bracket text, so every entry is compared
            // against each token; tokens without an entry stay as plain text.
            for (Map.Entry<Integer, String> entry : EmojiCodes.emojiCodes.entrySet()) {
                String value = entry.getValue();
                if (value.equals(key)) {
                    Drawable drawable = context.getResources().getDrawable(entry.getKey());
                    int imgWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_emoji_size);
                    // Clamps a non-positive dimension to zero so the bounds are never negative.
                    imgWidth = imgWidth > 0 ? imgWidth : 0;
                    int imgHeight = context.getResources().getDimensionPixelSize(R.dimen.chat_emoji_size);
                    imgHeight = imgHeight > 0 ? imgHeight : 0;
                    drawable.setBounds(0, 0, imgWidth, imgHeight);
                    ImageSpan imageSpan = new VerticalAlignImageSpan(context, drawable, ImageSpan.ALIGN_BASELINE);
                    // The span covers the whole token including the brackets, so the image
                    // replaces the text rather than sitting beside it.
                    builder.setSpan(imageSpan, groupItem.beginIndex, groupItem.endIndex,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    public static String parseTimestampToText(Context context, long timestamp) {
        String timestampString;
        long currentMillis = System.currentTimeMillis();
        // A whole-second difference; a timestamp in the future gives a negative count and so shows
        // as "now".
        int seconds = (int) ((currentMillis / 1000) - (timestamp / 1000));
        int minutes = seconds / 60;
        // For example, 90 seconds ago gives minutes 1 and the one-minute string, while 45 minutes
        // ago takes the formatted minutes string.
        if (minutes < 1) {
            timestampString = context.getResources().getString(R.string.chat_format_timestamp_now);
        } else if (minutes == 1) {
            timestampString = context.getResources().getString(R.string.chat_format_timestamp_minute_1);
        } else if (minutes < 60) {
            timestampString = context.getResources().getString(R.string.chat_format_timestamp_minute, minutes);
        } else {

            // 距离当前时间小时数
            int hours = (int) ((currentMillis / 1000 / 60) - (timestamp / 1000 / 60)) / 60;
            // 跟当前时间是不是在同一天
            int targetday = dayOfMonth(timestamp);
            int currentday = dayOfMonth(currentMillis);

            // A message from 2 hours ago on the same day shows as "14:05"; one from yesterday, or
            // 7 or more hours ago, shows month and day too.
            if ((hours < 7) && (targetday == currentday)) { // 7小时内，而且是同一天
                dateFormat.applyPattern("HH:mm");
                timestampString = dateFormat.format(timestamp);
            } else { // 否则显示月份、日期和时间
                dateFormat.applyPattern("MM-dd HH:mm");
                timestampString = dateFormat.format(timestamp);
            }
        }
        return timestampString;
    }

    public interface ConversationInfoCallback {
        void onConversationInfo(AVIMConversation conversation);
    }

    /**
     * Takes its client from ChatClient.getAVIMClient, the holder to which openChatClient hands a
     * client opened without error, so call that first.
     */
    public static void queryConversationByMembers(List<String> peerIds, final ConversationInfoCallback callback) {
        AVIMClient client = ChatClient.getAVIMClient();
        AVIMConversationQuery conversationQuery = client.getQuery();
        conversationQuery.withMembers(peerIds);
        conversationQuery.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                // Errors are not passed on: a failed query and an empty result both reach the
                // callback as null.
                if (callback != null) {
                    if (list != null && !list.isEmpty()) {
                        // Only the first conversation with these members is reported, even when
                        // several match.
                        callback.onConversationInfo(list.get(0));
                    } else {
                        callback.onConversationInfo(null);
                    }
                }
            }
        });
    }

    /**
     * Buckets the width into 200, 300 or 400 and scales the height to keep the aspect ratio; for
     * example, 250 by 500 gives a rate of 2.0, a width of 300 and a height of 600.
     */
    public static int[] resetTargetSize(int width, int height) {
        int targetWidth = 300;
        int targetHeight = 300;
        float rate = (float) height / width;
        if (width <= 200) {
            targetWidth = 200;
        }
        if (width > 200 && width <= 300) {
            targetWidth = 300;
        }
        if (width > 300) {
            targetWidth = 400;
        }
        // The cast truncates, so 400 times a rate of 0.75 gives exactly 300, while fractional
        // results round down.
        targetHeight = (int) (targetWidth * rate);
        return new int[]{targetWidth, targetHeight};
    }

    public static void setChatRoomIsOpening(Context context, boolean isOpening) {
        // Same preference file and key as getChatRoomIsOpening; apply() writes asynchronously, but
        // reads in this process see the new value at once.
        context.getSharedPreferences("CHAT_CONFIG_PREFERENCE",
                Context.MODE_PRIVATE).edit().putBoolean("chat.config.isOpening", isOpening).apply();
    }

    public static SpannableString setDigitalContentStyle(String content, int textSize) {
        if (content == null) {
            return null;
        }
        SpannableString spannableString = SpannableString.valueOf(content);
        // Each run of digits is one match, so "Room 12 at 3" styles "12" and "3" in bold red at
        // the given dip size.
        Pattern pattern = Pattern.compile("\\d+");
        List<GroupItem> matchers = analysisTextPattern(pattern, content);
        for (GroupItem groupItem : matchers) {
            int beginIndex = groupItem.beginIndex;
            int endIndex = groupItem.endIndex;
            spannableString.setSpan(
                    new AbsoluteSizeSpan(textSize, true),
                    beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), beginIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
