package com.melvovio.app.utils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Letters of the alphabetical lists: accents stripped for searching, the section a name is listed under.
 */
public class LetterUtils {

    /** The text without its accents ("é" -> "e"). */
    public static String removeAccents(String text) {
        if (text == null) return "";
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** The section header of a name: its first letter without accent, upper case; "#" when it starts with no letter. */
    public static String getSectionHeader(String text) {
        String plain = removeAccents(text).trim();
        if (plain.isEmpty() || !Character.isLetter(plain.charAt(0))) return "#";
        return plain.substring(0, 1).toUpperCase(Locale.ROOT);
    }
}
