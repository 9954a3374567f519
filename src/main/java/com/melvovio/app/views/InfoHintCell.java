package com.melvovio.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A cell inflated from a layout whose text fields (e.g. text and hint) are filled by id.
 */
public class InfoHintCell extends FrameLayout {

    public InfoHintCell(Context context, int layout) {
        super(context);
        LayoutInflater.from(context).inflate(layout, this, true);
    }

    public void setFieldText(int id, String text) {
        View view = findViewById(id);
        if (view instanceof TextView) ((TextView) view).setText(text);
    }

    public void setCellClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
