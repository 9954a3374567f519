package com.melvovio.app.utils;

import android.view.View;
import android.widget.TextView;

import com.melvovio.app.utils.localization.LocalizedText;

/** Sets a label of a screen to a localized text. */
public class LabelHelper {

    public static void setLabel(View root, int id, String key) {
        if (root == null) return;
        TextView label = (TextView) root.findViewById(id);
        if (label != null) label.setText(LocalizedText.getLocalized(key));
    }
}
