package com.ralsadex.android.launcher.search.algorithm;

import android.icu.text.Transliterator;
import android.provider.ContactsContract.FullNameStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * The name rules of the current language. For Chinese, names get lookup keys in pinyin so that
 * "weixin" or its initials "wx" find 微信.
 */
public class LocaleUtils {
    private static Transliterator sHanToLatin;

    private final String mLanguage;

    public LocaleUtils() {
        mLanguage = Locale.getDefault().getLanguage().toLowerCase();
    }

    public String getmLanguage() {
        return mLanguage;
    }

    /** An undefined or generic CJK style becomes the style of the current language. */
    public int getAdjustedFullNameStyle(int nameStyle) {
        if (nameStyle == FullNameStyle.UNDEFINED || nameStyle == FullNameStyle.CJK) {
            if (Locale.CHINESE.getLanguage().equals(mLanguage)) {
                return FullNameStyle.CHINESE;
            } else if (Locale.JAPANESE.getLanguage().equals(mLanguage)) {
                return FullNameStyle.JAPANESE;
            } else if (Locale.KOREAN.getLanguage().equals(mLanguage)) {
                return FullNameStyle.KOREAN;
            }
            return nameStyle == FullNameStyle.CJK ? FullNameStyle.CJK : FullNameStyle.WESTERN;
        }
        return nameStyle;
    }

    /**
     * Keys of a Chinese-style name: from each word to the end of the name, the words joined and
     * their initials. Each Han character is a word in pinyin; a run of letters or digits is a word.
     * Other styles have no keys (null).
     */
    public Iterator<String> getNameLookupKeys(String name, int nameStyle) {
        if (nameStyle != FullNameStyle.CHINESE || name == null) {
            return null;
        }
        ArrayList<String> words = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < name.length(); ) {
            int cp = name.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                addWord(words, run);
                words.add(toPinyin(new String(Character.toChars(cp))));
            } else if (Character.isLetterOrDigit(cp)) {
                run.appendCodePoint(cp);
            } else {
                addWord(words, run);
            }
        }
        addWord(words, run);

        ArrayList<String> keys = new ArrayList<>();
        for (int start = 0; start < words.size(); start++) {
            StringBuilder full = new StringBuilder();
            StringBuilder initials = new StringBuilder();
            for (int i = start; i < words.size(); i++) {
                full.append(words.get(i));
                initials.append(words.get(i).charAt(0));
            }
            keys.add(full.toString());
            keys.add(initials.toString());
        }
        return keys.iterator();
    }

    private static void addWord(ArrayList<String> words, StringBuilder run) {
        if (run.length() > 0) {
            words.add(run.toString());
            run.setLength(0);
        }
    }

    private static synchronized String toPinyin(String han) {
        if (sHanToLatin == null) {
            sHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String latin = sHanToLatin.transliterate(han).trim();
        return latin.isEmpty() ? han : latin;
    }
}
