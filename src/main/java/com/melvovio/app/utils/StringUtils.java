/*
 * Collects small string helpers: emptiness tests, trimming joins for names and labels, initials,
 * placeholder filling, URL encoding and decoding, NFC normalisation, and reading a conversation's
 * title or a row's columns. Several helpers return "" for null input instead of throwing. The many
 * name variants all go through join, so they share its skipping of blank parts.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Normalizer;

/**
 * String helpers used across the app.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        // Blank also covers text made only of white space: "  " is blank but not empty.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    /**
     * Joins the non-empty parts with the separator.
     */
    public static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Blank parts are dropped and the kept parts trimmed, so join(" ", " Ann ", null,
            // "Lee") gives "Ann Lee" with no doubled separator.
            if (isBlank(part)) continue;
            if (sb.length() > 0) sb.append(separator);
            sb.append(part.trim());
        }
        return sb.toString();
    }

    public static String fullName(String firstName, String name) {
        return join(" ", firstName, name);
    }

    public static String joinName(String firstName, String name) {
        return fullName(firstName, name);
    }

    public static String joinNames(String firstName, String name) {
        return fullName(firstName, name);
    }

    public static String concatNames(String firstName, String name) {
        return fullName(firstName, name);
    }

    /**
     * "function at company", or the one that is there.
     */
    public static String combine(String separator, String first, String second) {
        return join(separator, first, second);
    }

    public static String initials(String firstName, String name) {
        String result = "";
        // This takes the first letter of each trimmed, non-blank part and upper-cases it: ("ann",
        // " lee") gives "AL", and two blank parts give "".
        if (!isBlank(firstName)) result += firstName.trim().substring(0, 1);
        if (!isBlank(name)) result += name.trim().substring(0, 1);
        return result.toUpperCase();
    }

    public static String getInitials(String firstName, String name) {
        return initials(firstName, name);
    }

    /**
     * Fills the placeholders (%s, %1$s or {0}) of a localized text.
     */
    public static String format(String text, Object... args) {
        if (text == null) return "";
        // With no arguments, the text is read as HTML and returned as trimmed plain text:
        // "a&amp;b" becomes "a&b".
        if (args.length == 0) return Html.fromHtml(text).toString().trim();
        for (int i = 0; i < args.length; i++)
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        try {
            return String.format(text, args);
        } catch (Exception e) {
            return text;
        }
    }

    public static String formatScannerName(Context context, String scanner) {
        if (isEmpty(scanner)) return "";
        return LocalizedText.getLocalizedOrDefault("leads_scanned_by", "Scanned by") + " " + scanner;
    }

    public static String encode(String s) {
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this branch is not expected to run; if it did,
            // the input would come back unchanged.
            return s;
        }
    }

    public static String decode(String s) {
        if (s == null) return "";
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static String encodeTitle(String title) {
        return encode(title);
    }

    /**
     * Unicode-normalised text without surrounding white space.
     */
    public static String normalize(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFC).trim();
    }

    /**
     * The other spelling of a server tag's table: plural "s" added or taken off.
     */
    public static String alternateTableName(String table) {
        if (isEmpty(table)) return table;
        // "sessions" becomes "session" and "session" becomes "sessions"; null or "" is returned as
        // given.
        return table.endsWith("s") ? table.substring(0, table.length() - 1) : table + "s";
    }

    /** A conversation's name as stored (encoded, see encodeTitle), readable; a one-to-one chat is named by its other participant. */
    public static String getDisplayTitle(DbRow conversation) {
        if (conversation == null) return "";
        // A conversation is named after its partner, with first name and name joined by a space,
        // only when it has no name but does have a one-to-one registrant.
        if (!conversation.has("name") && conversation.has("one_on_one_registrant_id")) {
            DbRow participant = DatabaseHelper.findFirst("registrant", "id", conversation.get("one_on_one_registrant_id"));
            return participant.getOrDefault("firstname", "") + " " + participant.getOrDefault("name", "");
        }
        // Names are stored URL-encoded, so decoding turns "%20" and "+" back into spaces.
        return decode(conversation.getString("name"));
    }

    public static String getTitle(DbRow conversation) {
        return getDisplayTitle(conversation);
    }

    /** The row's columns as a Bundle, e.g. to hand it to another screen. */
    public static Bundle toBundle(DbRow row) {
        Bundle bundle = new Bundle();
        if (row != null) {
            // Every column is copied as a string under its column name; a null row gives an empty
            // Bundle.
            for (java.util.Map.Entry<String, String> column : row.values.entrySet())
                bundle.putString(column.getKey(), column.getValue());
        }
        return bundle;
    }
}
