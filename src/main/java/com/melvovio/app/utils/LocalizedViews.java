package com.melvovio.app.utils;

import android.view.View;
import android.widget.TextView;

import com.melvovio.app.utils.localization.LocalizedText;

/**
 * Puts localized texts into a screen's views, found by id in the screen's root view.
 */
public class LocalizedViews {

    public static void setLocalizedText(View root, int id, String key) {
        LocalizedText.setText(root, id, key);
    }

    public static void setLocalizedHint(View root, int id, String key) {
        LocalizedText.setHint(root, id, key);
    }

    /** Shows the view with the localized text (e.g. a screen's empty message). */
    public static void showLocalizedMessage(View root, int id, String key) {
        TextView view = root == null ? null : (TextView) root.findViewById(id);
        if (view == null) return;
        view.setText(LocalizedText.getLocalized(key));
        view.setVisibility(View.VISIBLE);
    }
}
