package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

/**
 * Shares a text through the apps the user picks.
 */
public class ShareHelper {

    public static void share(Context context, String text, String subject, String chooserTitle) {
        share(context, text, subject, chooserTitle, null);
    }

    /** @param url added below the text (unless the text already ends with it), e.g. a route */
    public static void share(Context context, String text, String subject, String chooserTitle, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) || text.endsWith(url) ? text : text + "\n" + url);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /** Shares the text with a file (an image when {@code image}) attached. */
    public static void shareWithAttachment(Context context, String text, String subject, String chooserTitle, String attachment, String url, boolean image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(image ? "image/jpeg" : "*/*");
        if (!TextUtils.isEmpty(subject)) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? text : text + "\n" + url);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new java.io.File(attachment)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
