package com.dorrevex.library.chat.model;

import com.dorrevex.library.chat.ChatEmoticons;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Two-way table between emoticon drawable ids and the bracketed text codes stored in message text.
 * It is filled once when the class loads and is never changed afterwards.
 */
public class EmojiCodes {

    // drawable resource id -> text code, in display order
    public static final Map<Integer, String> emojiCodes = new LinkedHashMap<>();

    static {
        // Insertion order is the order the picker shows emoticons in, because LinkedHashMap
        // iterates in insertion order. Moving a line moves its icon in the grid, so a page or
        // index taken from iteration changes with it.
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_0, "[smiley_0]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_1, "[smiley_1]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_2, "[smiley_2]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_3, "[smiley_3]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_4, "[smiley_4]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_5, "[smiley_5]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_6, "[smiley_6]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_7, "[smiley_7]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_8, "[smiley_8]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_9, "[smiley_9]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_10, "[smiley_10]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_11, "[smiley_11]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_12, "[smiley_12]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_13, "[smiley_13]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_14, "[smiley_14]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_15, "[smiley_15]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_16, "[smiley_16]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_17, "[smiley_17]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_18, "[smiley_18]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_19, "[smiley_19]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_20, "[smiley_20]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_21, "[smiley_21]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_22, "[smiley_22]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_23, "[smiley_23]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_24, "[smiley_24]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_25, "[smiley_25]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_26, "[smiley_26]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_27, "[smiley_27]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_28, "[smiley_28]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_29, "[smiley_29]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_30, "[smiley_30]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_31, "[smiley_31]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_32, "[smiley_32]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_33, "[smiley_33]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_34, "[smiley_34]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_35, "[smiley_35]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_36, "[smiley_36]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_37, "[smiley_37]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_38, "[smiley_38]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_39, "[smiley_39]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_40, "[smiley_40]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_41, "[smiley_41]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_42, "[smiley_42]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_43, "[smiley_43]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_44, "[smiley_44]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_45, "[smiley_45]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_46, "[smiley_46]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_47, "[smiley_47]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_48, "[smiley_48]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_49, "[smiley_49]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_50, "[smiley_50]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_51, "[smiley_51]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_52, "[smiley_52]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_53, "[smiley_53]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_54, "[smiley_54]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_55, "[smiley_55]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_56, "[smiley_56]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_57, "[smiley_57]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_58, "[smiley_58]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_59, "[smiley_59]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_60, "[smiley_60]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_61, "[smiley_61]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_62, "[smiley_62]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_63, "[smiley_63]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_64, "[smiley_64]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_65, "[smiley_65]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_66, "[smiley_66]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_67, "[smiley_67]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_68, "[smiley_68]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_69, "[smiley_69]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_70, "[smiley_70]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_71, "[smiley_71]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_72, "[smiley_72]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_73, "[smiley_73]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_74, "[smiley_74]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_75, "[smiley_75]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_76, "[smiley_76]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_77, "[smiley_77]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_78, "[smiley_78]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_79, "[smiley_79]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_80, "[smiley_80]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_81, "[smiley_81]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_82, "[smiley_82]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_83, "[smiley_83]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_84, "[smiley_84]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_85, "[smiley_85]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_86, "[smiley_86]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_87, "[smiley_87]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_88, "[smiley_88]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_89, "[smiley_89]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_90, "[smiley_90]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_91, "[smiley_91]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_92, "[smiley_92]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_93, "[smiley_93]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_94, "[smiley_94]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_95, "[smiley_95]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_96, "[smiley_96]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_97, "[smiley_97]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_98, "[smiley_98]");
        emojiCodes.put(ChatEmoticons.Drawable2.smiley_99, "[smiley_99]");
        // The emoji block is deliberately not in numeric order. The order follows the intended
        // display sequence, for example emoji_360 shows before emoji_351 and emoji_96, so sorting
        // these lines would rearrange the picker.
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_360, "[emoji_360]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_351, "[emoji_351]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_357, "[emoji_357]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_348, "[emoji_348]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_355, "[emoji_355]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_352, "[emoji_352]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_96, "[emoji_96]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_342, "[emoji_342]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_344, "[emoji_344]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_349, "[emoji_349]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_353, "[emoji_353]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_115, "[emoji_115]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_116, "[emoji_116]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_394, "[emoji_394]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_368, "[emoji_368]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_165, "[emoji_165]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_136, "[emoji_136]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_337, "[emoji_337]");
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_280, "[emoji_280]");
        // Every key must be a distinct drawable id. A repeated id would overwrite the earlier code
        // but keep its original position, so the icon would show only once with the later code.
        // Every code must also be unique, or a reverse lookup from text to drawable would find
        // only one of the matching entries. A drawable with no entry here has no text form and is
        // not shown in the picker.
        emojiCodes.put(ChatEmoticons.Drawable2.emoji_107, "[emoji_107]");
    }

}
