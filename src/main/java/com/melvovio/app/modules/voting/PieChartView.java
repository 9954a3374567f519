/*
 * Keeps two slice lists: the laid-out data and the slices being drawn, which are either the same
 * list or animated copies. setData assigns consecutive angles, animate swaps in copies, and onDraw
 * steps each unsettled slice once per frame, posting another frame until all settle.
 */
package com.melvovio.app.modules.voting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The pie chart of a poll question's results: one slice per option, its index being the option's colour. */
public class PieChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private List<ChartSlice> slices = new ArrayList<>();
    private List<ChartSlice> shown = new ArrayList<>();

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the slices around the circle in their order. */
    public void setData(ArrayList<ChartSlice> data) {
        // Angles accumulate: slices of 90 and 270 get the ranges 0 to 90 and 90 to 360, so the pie
        // closes only when the angles add up to 360.
        slices = data;
        float start = 0;
        for (ChartSlice slice : slices) {
            slice.setBounds(start, start + slice.getAngle());
            start += slice.getAngle();
        }
        shown = slices;
        invalidate();
    }

    public List<ChartSlice> getData() {
        return slices;
    }

    /** Draws the slices, growing from nothing when animated. */
    public void animate(boolean animated) {
        if (animated) {
            // The copies are made from the laid-out slices, so setData must come first; the
            // originals stay as they are.
            shown = new ArrayList<>();
            for (ChartSlice slice : slices) {
                shown.add(new ChartSlice(0, 0, slice));
            }
        } else {
            shown = slices;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The side is the smaller padded dimension so the pie stays round: a 400 by 300 view with
        // no padding draws in its top-left 300 by 300 square.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        bounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);
        boolean settled = true;
        for (ChartSlice slice : shown) {
            if (!slice.isSettled()) {
                slice.step();
                settled = false;
            }
            paint.setColor(slice.getIndex());
            // Canvas angle 0 points right, so subtracting 90 starts the first slice at the top;
            // the sweep is end minus start.
            canvas.drawArc(bounds, slice.getStart() - 90, slice.getEnd() - slice.getStart(), true, paint);
        }
        // Another frame is requested only while some slice is still unsettled.
        if (!settled) {
            postInvalidateOnAnimation();
        }
    }
}
