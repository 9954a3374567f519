package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a text through the apps the user picks.
 */
public class ShareHelper {

    public static void share(Context context, String text, String subject, String chooserTitle) {
        share(context, text, subject, chooserTitle, null);
    }

    /** @param url added below the text, e.g. a route */
    public static void share(Context context, String text, String subject, String chooserTitle, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? text : text + "\n" + url);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
