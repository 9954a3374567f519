/*
 * Draws the image inside a rounded-rectangle clip, rebuilt on every onDraw from the current size,
 * and then strokes the same path as the border. The setters only store their value and invalidate,
 * so each change shows on the next draw.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image cut to a circle (icon type 1, the default) or a rounded square (type 2), with an
 * optional border in the given colour.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path clip = new Path();

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Any value other than 2 gives the circle.
     */
    private int iconType = 1;

    private int borderWidth;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /** The border's colour. */
    public void setColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // For a 100×80 view, type 2 gives radius 10 and any other type 40; when the sides differ,
        // half the shorter side gives a pill shape rather than a circle.
        float radius = iconType == 2 ? Math.min(w, h) / 8 : Math.min(w, h) / 2;
        clip.reset();
        clip.addRoundRect(0, 0, w, h, radius, radius, Path.Direction.CW);
        // Saved and restored so that the clip limits only the image, not the border drawn after
        // it.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // The stroke is centred on the view's edge, so half of the border width lies outside the
        // view and may not show.
        if (borderWidth > 0) canvas.drawPath(clip, borderPaint);
    }
}
