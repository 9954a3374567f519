package com.melvovio.app.utils;

import android.view.View;
import android.widget.TextView;

import com.melvovio.app.utils.localization.LocalizedText;

/** Puts localized texts on the views of a screen. */
public class ViewLocalizer {

    /** The localized text of {@code key} as the hint of the text field {@code id} in {@code root}. */
    public static void setHint(View root, int id, String key) {
        LocalizedText.setHint((TextView) root.findViewById(id), key);
    }
}
