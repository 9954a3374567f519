package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.security.MessageDigest;

/**
 * Pixel sizes and the small text clean-ups used with them.
 */
public class DensityUtils {

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toPx(float dp, Context context) {
        return dpToPx(dp, context);
    }

    /** Text without surrounding and repeated white space (as left by Html.fromHtml). */
    public static String cleanText(String text) {
        return text == null ? "" : text.replaceAll("\\s+", " ").trim();
    }

    public static String formatText(String text) {
        return cleanText(text);
    }

    public static String formatTitle(String text) {
        return cleanText(text);
    }

    /** First letters of the words of a name, e.g. "Ann de Vos" -> "AdV". */
    public static String getInitials(String name) {
        StringBuilder sb = new StringBuilder();
        for (String word : cleanText(name).split(" ")) {
            if (word.length() > 0) sb.append(word.charAt(0));
        }
        return sb.toString();
    }

    public static String cleanInitials(String name) {
        return getInitials(name);
    }

    /** SHA-256 of the text as lower-case hex. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The bitmap scaled to the screen's width, keeping its proportions. */
    public static Bitmap scaleBitmap(Activity activity, Bitmap bitmap) {
        if (activity == null || bitmap == null || bitmap.getWidth() == 0) return bitmap;
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
