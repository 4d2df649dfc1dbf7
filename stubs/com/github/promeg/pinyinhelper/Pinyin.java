// Stands in for TinyPinyin (com.github.promeg.pinyinhelper, no registry serves it): Chinese
// characters to pinyin. The conversion hands on to Android's ICU transliterator (Han-Latin, API 29
// and later); below that, Chinese characters stay as they are. Non-Chinese text stays as is.
package com.github.promeg.pinyinhelper;

import android.os.Build;

import java.util.Locale;

public final class Pinyin {

    private static final Object LOCK = new Object();
    private static Object transliterator;

    private Pinyin() {
    }

    /**
     * True for a character of the CJK unified ideographs block (U+4E00 to U+9FA5) or its
     * extension A (U+3400 to U+4DBF).
     */
    public static boolean isChinese(char c) {
        // This stub also counts CJK extension A (U+3400 to U+4DBF) as Chinese, while TinyPinyin's
        // isChinese covers only U+4E00 to U+9FA5 plus the character 〇 (U+3007), so this stub gives
        // true for some characters that TinyPinyin rejects.
        return (c >= '\u4E00' && c <= '\u9FA5') || (c >= '\u3400' && c <= '\u4DBF');
    }

    /**
     * The pinyin of c in capitals without tone marks, e.g. '中' gives "ZHONG". A character that is
     * not Chinese, or that can't be converted here, gives the character itself.
     */
    public static String toPinyin(char c) {
        if (!isChinese(c)) {
            return String.valueOf(c);
        }
        String latin = transliterate(String.valueOf(c));
        if (latin == null) {
            return String.valueOf(c);
        }
        latin = latin.trim();
        if (latin.isEmpty() || isChinese(latin.charAt(0))) {
            return String.valueOf(c);
        }
        return latin.toUpperCase(Locale.ROOT);
    }

    private static String transliterate(String text) {
        // Below API 29 this stub gives null, so toPinyin returns Chinese characters unchanged,
        // whereas TinyPinyin converts them on every Android version from its own bundled table.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        synchronized (LOCK) {
            if (transliterator == null) {
                transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return ((android.icu.text.Transliterator) transliterator).transliterate(text);
        }
    }
}
