package com.melvovio.app.views;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Pattern;

/**
 * A text view that links hashtags (mode 0), mentions (mode 2) and web addresses (mode 4) of its
 * text, as in a tweet.
 */
public class MelvovioTextView extends AppCompatTextView {

    public static final int MODE_HASHTAG = 0;

    public static final int MODE_MENTION = 2;

    public static final int MODE_URL = 4;

    private boolean hashtags, mentions, urls, linking;

    public MelvovioTextView(Context context) {
        super(context);
    }

    public MelvovioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a kind of link to find in the text. */
    public void setModeType(int mode) {
        if (mode == MODE_HASHTAG) hashtags = true;
        if (mode == MODE_MENTION) mentions = true;
        if (mode == MODE_URL) urls = true;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Linkify sets the linked text again: that call adds no links
        if (linking) return;
        linking = true;
        try {
            if (urls) Linkify.addLinks(this, Linkify.WEB_URLS);
            if (hashtags) Linkify.addLinks(this, Pattern.compile("#(\\w+)"), "https://twitter.com/hashtag/", null, new TagTransform());
            if (mentions) Linkify.addLinks(this, Pattern.compile("@(\\w+)"), "https://twitter.com/", null, new TagTransform());
        } finally {
            linking = false;
        }
    }

    /** The link is the word without its # or @. */
    private static class TagTransform implements Linkify.TransformFilter {
        @Override
        public String transformUrl(java.util.regex.Matcher match, String url) {
            return match.group(1);
        }
    }
}
