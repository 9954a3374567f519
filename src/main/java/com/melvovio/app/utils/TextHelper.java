package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.utils.localization.LocalizedText;

/**
 * Localized texts of views found by id.
 */
public class TextHelper {

    public static void setLocalizedText(View root, int id, String key) {
        LocalizedText.setLocalizedTextById(root, id, key);
    }
}
