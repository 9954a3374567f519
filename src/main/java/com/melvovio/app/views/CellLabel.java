package com.melvovio.app.views;

import android.content.Context;

/**
 * A status label added to a list cell.
 */
public class CellLabel extends StatusLabel {

    public CellLabel(Context context, String text, int textColor, int backgroundColor) {
        super(context, text, textColor, backgroundColor);
    }
}
