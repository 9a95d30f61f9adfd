/*
 * Builds a fixed table, once when the class is first loaded, that pairs each bundled emoticon
 * drawable with the bracketed text code that stands for it. The static block fills a
 * LinkedHashMap, so iterating the map returns its 120 entries in exactly the order of the put
 * calls. The hundred smiley drawables numbered 0 to 99 come first, then twenty emoji drawables in
 * their listed order. The map is a public static field with no accessor methods, and nothing in
 * the class changes it after initialization.
 */
package com.dorrevex.library.chat.model;

import com.dorrevex.library.chat.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All state is static, so an instance of this class would carry nothing of its own.
 */
public class EmojiCodes {

    // drawable resource id -> text code, in display order
    public static final Map<Integer, String> emojiCodes = new LinkedHashMap<>();

    static {
        // Each code is the drawable's resource name in square brackets. For example,
        // R.drawable.smiley_0 maps to "[smiley_0]", so a code can be traced to its drawable by
        // name alone.
        emojiCodes.put(R.drawable.smiley_0, "[smiley_0]");
        emojiCodes.put(R.drawable.smiley_1, "[smiley_1]");
        emojiCodes.put(R.drawable.smiley_2, "[smiley_2]");
        emojiCodes.put(R.drawable.smiley_3, "[smiley_3]");
        emojiCodes.put(R.drawable.smiley_4, "[smiley_4]");
        emojiCodes.put(R.drawable.smiley_5, "[smiley_5]");
        emojiCodes.put(R.drawable.smiley_6, "[smiley_6]");
        emojiCodes.put(R.drawable.smiley_7, "[smiley_7]");
        emojiCodes.put(R.drawable.smiley_8, "[smiley_8]");
        emojiCodes.put(R.drawable.smiley_9, "[smiley_9]");
        // The keys are the integer ids generated in R, not the resource names. Android may assign
        // different ids in different builds, so the text code, not the key, is the part that stays
        // stable.
        emojiCodes.put(R.drawable.smiley_10, "[smiley_10]");
        emojiCodes.put(R.drawable.smiley_11, "[smiley_11]");
        emojiCodes.put(R.drawable.smiley_12, "[smiley_12]");
        emojiCodes.put(R.drawable.smiley_13, "[smiley_13]");
        emojiCodes.put(R.drawable.smiley_14, "[smiley_14]");
        emojiCodes.put(R.drawable.smiley_15, "[smiley_15]");
        emojiCodes.put(R.drawable.smiley_16, "[smiley_16]");
        emojiCodes.put(R.drawable.smiley_17, "[smiley_17]");
        emojiCodes.put(R.drawable.smiley_18, "[smiley_18]");
        emojiCodes.put(R.drawable.smiley_19, "[smiley_19]");
        emojiCodes.put(R.drawable.smiley_20, "[smiley_20]");
        emojiCodes.put(R.drawable.smiley_21, "[smiley_21]");
        emojiCodes.put(R.drawable.smiley_22, "[smiley_22]");
        emojiCodes.put(R.drawable.smiley_23, "[smiley_23]");
        emojiCodes.put(R.drawable.smiley_24, "[smiley_24]");
        emojiCodes.put(R.drawable.smiley_25, "[smiley_25]");
        emojiCodes.put(R.drawable.smiley_26, "[smiley_26]");
        emojiCodes.put(R.drawable.smiley_27, "[smiley_27]");
        emojiCodes.put(R.drawable.smiley_28, "[smiley_28]");
        emojiCodes.put(R.drawable.smiley_29, "[smiley_29]");
        emojiCodes.put(R.drawable.smiley_30, "[smiley_30]");
        emojiCodes.put(R.drawable.smiley_31, "[smiley_31]");
        emojiCodes.put(R.drawable.smiley_32, "[smiley_32]");
        emojiCodes.put(R.drawable.smiley_33, "[smiley_33]");
        emojiCodes.put(R.drawable.smiley_34, "[smiley_34]");
        emojiCodes.put(R.drawable.smiley_35, "[smiley_35]");
        emojiCodes.put(R.drawable.smiley_36, "[smiley_36]");
        emojiCodes.put(R.drawable.smiley_37, "[smiley_37]");
        emojiCodes.put(R.drawable.smiley_38, "[smiley_38]");
        emojiCodes.put(R.drawable.smiley_39, "[smiley_39]");
        emojiCodes.put(R.drawable.smiley_40, "[smiley_40]");
        emojiCodes.put(R.drawable.smiley_41, "[smiley_41]");
        emojiCodes.put(R.drawable.smiley_42, "[smiley_42]");
        emojiCodes.put(R.drawable.smiley_43, "[smiley_43]");
        emojiCodes.put(R.drawable.smiley_44, "[smiley_44]");
        emojiCodes.put(R.drawable.smiley_45, "[smiley_45]");
        emojiCodes.put(R.drawable.smiley_46, "[smiley_46]");
        emojiCodes.put(R.drawable.smiley_47, "[smiley_47]");
        emojiCodes.put(R.drawable.smiley_48, "[smiley_48]");
        emojiCodes.put(R.drawable.smiley_49, "[smiley_49]");
        // Calling put with a key that is already present replaces its code but keeps the entry at
        // its first position. A repeated id therefore neither adds an entry nor moves one.
        emojiCodes.put(R.drawable.smiley_50, "[smiley_50]");
        emojiCodes.put(R.drawable.smiley_51, "[smiley_51]");
        emojiCodes.put(R.drawable.smiley_52, "[smiley_52]");
        emojiCodes.put(R.drawable.smiley_53, "[smiley_53]");
        emojiCodes.put(R.drawable.smiley_54, "[smiley_54]");
        emojiCodes.put(R.drawable.smiley_55, "[smiley_55]");
        emojiCodes.put(R.drawable.smiley_56, "[smiley_56]");
        emojiCodes.put(R.drawable.smiley_57, "[smiley_57]");
        emojiCodes.put(R.drawable.smiley_58, "[smiley_58]");
        emojiCodes.put(R.drawable.smiley_59, "[smiley_59]");
        emojiCodes.put(R.drawable.smiley_60, "[smiley_60]");
        emojiCodes.put(R.drawable.smiley_61, "[smiley_61]");
        emojiCodes.put(R.drawable.smiley_62, "[smiley_62]");
        emojiCodes.put(R.drawable.smiley_63, "[smiley_63]");
        emojiCodes.put(R.drawable.smiley_64, "[smiley_64]");
        emojiCodes.put(R.drawable.smiley_65, "[smiley_65]");
        emojiCodes.put(R.drawable.smiley_66, "[smiley_66]");
        emojiCodes.put(R.drawable.smiley_67, "[smiley_67]");
        emojiCodes.put(R.drawable.smiley_68, "[smiley_68]");
        emojiCodes.put(R.drawable.smiley_69, "[smiley_69]");
        emojiCodes.put(R.drawable.smiley_70, "[smiley_70]");
        emojiCodes.put(R.drawable.smiley_71, "[smiley_71]");
        emojiCodes.put(R.drawable.smiley_72, "[smiley_72]");
        emojiCodes.put(R.drawable.smiley_73, "[smiley_73]");
        emojiCodes.put(R.drawable.smiley_74, "[smiley_74]");
        emojiCodes.put(R.drawable.smiley_75, "[smiley_75]");
        emojiCodes.put(R.drawable.smiley_76, "[smiley_76]");
        emojiCodes.put(R.drawable.smiley_77, "[smiley_77]");
        emojiCodes.put(R.drawable.smiley_78, "[smiley_78]");
        emojiCodes.put(R.drawable.smiley_79, "[smiley_79]");
        emojiCodes.put(R.drawable.smiley_80, "[smiley_80]");
        emojiCodes.put(R.drawable.smiley_81, "[smiley_81]");
        emojiCodes.put(R.drawable.smiley_82, "[smiley_82]");
        emojiCodes.put(R.drawable.smiley_83, "[smiley_83]");
        emojiCodes.put(R.drawable.smiley_84, "[smiley_84]");
        emojiCodes.put(R.drawable.smiley_85, "[smiley_85]");
        emojiCodes.put(R.drawable.smiley_86, "[smiley_86]");
        emojiCodes.put(R.drawable.smiley_87, "[smiley_87]");
        emojiCodes.put(R.drawable.smiley_88, "[smiley_88]");
        emojiCodes.put(R.drawable.smiley_89, "[smiley_89]");
        emojiCodes.put(R.drawable.smiley_90, "[smiley_90]");
        emojiCodes.put(R.drawable.smiley_91, "[smiley_91]");
        emojiCodes.put(R.drawable.smiley_92, "[smiley_92]");
        emojiCodes.put(R.drawable.smiley_93, "[smiley_93]");
        emojiCodes.put(R.drawable.smiley_94, "[smiley_94]");
        emojiCodes.put(R.drawable.smiley_95, "[smiley_95]");
        emojiCodes.put(R.drawable.smiley_96, "[smiley_96]");
        emojiCodes.put(R.drawable.smiley_97, "[smiley_97]");
        emojiCodes.put(R.drawable.smiley_98, "[smiley_98]");
        // smiley_99 ends the numbered run, which fills positions 0 to 99 in iteration order. The
        // first emoji entry below therefore lands at position 100.
        emojiCodes.put(R.drawable.smiley_99, "[smiley_99]");
        // The emoji entries follow the order of these lines, not numeric order. For example,
        // emoji_360 comes first and emoji_96 is seventh, and iteration returns them in that order.
        emojiCodes.put(R.drawable.emoji_360, "[emoji_360]");
        emojiCodes.put(R.drawable.emoji_351, "[emoji_351]");
        emojiCodes.put(R.drawable.emoji_357, "[emoji_357]");
        emojiCodes.put(R.drawable.emoji_348, "[emoji_348]");
        emojiCodes.put(R.drawable.emoji_355, "[emoji_355]");
        emojiCodes.put(R.drawable.emoji_352, "[emoji_352]");
        // emoji_96 sits between much larger numbers. Sorting these lines by number would change
        // the order the map reports, and a new entry appears wherever its put call is placed.
        emojiCodes.put(R.drawable.emoji_96, "[emoji_96]");
        emojiCodes.put(R.drawable.emoji_342, "[emoji_342]");
        emojiCodes.put(R.drawable.emoji_344, "[emoji_344]");
        emojiCodes.put(R.drawable.emoji_349, "[emoji_349]");
        emojiCodes.put(R.drawable.emoji_353, "[emoji_353]");
        emojiCodes.put(R.drawable.emoji_115, "[emoji_115]");
        emojiCodes.put(R.drawable.emoji_116, "[emoji_116]");
        emojiCodes.put(R.drawable.emoji_394, "[emoji_394]");
        emojiCodes.put(R.drawable.emoji_368, "[emoji_368]");
        emojiCodes.put(R.drawable.emoji_165, "[emoji_165]");
        emojiCodes.put(R.drawable.emoji_136, "[emoji_136]");
        emojiCodes.put(R.drawable.emoji_337, "[emoji_337]");
        emojiCodes.put(R.drawable.emoji_280, "[emoji_280]");
        // emoji_107 is the last entry, at position 119 in iteration order. A put added after this
        // line becomes position 120.
        emojiCodes.put(R.drawable.emoji_107, "[emoji_107]");
    }

}
