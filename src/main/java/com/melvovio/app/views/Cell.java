package com.melvovio.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;

/**
 * A list row: an optional icon and a title; or a section header.
 */
public class Cell extends LinearLayout {

    public final TextView titleView;

    /** the cell's text; the same view as titleView */
    public final TextView textView;

    /** holds the title and what is added below it */
    public final LinearLayout contentView;

    public final ImageView iconView;

    private final boolean header;

    public Cell(Context context, CharSequence title, Drawable icon) {
        this(context, title, icon, false);
    }

    public Cell(Context context, CharSequence title, boolean header) {
        this(context, title, null, header);
    }

    private Cell(Context context, CharSequence title, Drawable icon, boolean header) {
        super(context);
        this.header = header;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dpToPx(12, context);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
        iconView.setPadding(0, 0, padding, 0);
        addView(iconView);
        contentView = new LinearLayout(context);
        contentView.setOrientation(VERTICAL);
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleView = new TextView(context);
        titleView.setText(title);
        if (header) titleView.setTypeface(Typeface.DEFAULT_BOLD);
        contentView.addView(titleView);
        textView = titleView;
        setClickable(!header);
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    /** @param tinted the icon in the event's action colour */
    public void setIcon(Drawable icon, boolean tinted) {
        iconView.setImageDrawable(tinted && icon != null ? ViewHelper.tint(icon, LocalizedText.getInt("actionImageOverlayColor")) : icon);
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
    }

    /** Colours from the event's appearance. */
    public void applyStyle() {
        titleView.setTextColor(LocalizedText.getInt(header ? "titleFontColor" : "textcolor"));
    }
}
