package com.melvovio.app.views;

import android.content.Context;

/**
 * A badge on a list entry, e.g. its count of unread messages.
 */
public class BadgeView extends StatusLabel {

    public BadgeView(Context context, String text, int textColor, int backgroundColor) {
        super(context, text, textColor, backgroundColor);
    }
}
