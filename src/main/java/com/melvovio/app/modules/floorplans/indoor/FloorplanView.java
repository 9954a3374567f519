package com.melvovio.app.modules.floorplans.indoor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/** A floor plan: the plan's image fitted to the view's width with the markers over it; a tap on the plan selects the marker nearest to it. */
public class FloorplanView extends RelativeLayout {

	private ImageView image;
	private final Matrix matrix = new Matrix();
	private int planWidth;
	private List<Marker> markers = new ArrayList<Marker>();

	public FloorplanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		image = (ImageView) findViewById(R.id.image);
	}

	/** Shows the plan (null: none could be loaded) of that width in plan points, and its markers. */
	public void show(Bitmap plan, int planWidth, List<Marker> markers) {
		this.planWidth = planWidth;
		image.setImageBitmap(plan);
		for (Marker marker : this.markers) marker.removeMarkerView();
		this.markers = markers;
		for (Marker marker : markers) marker.addMarker(this, plan, matrix);
		fit();
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	private void fit() {
		if (planWidth == 0 || getWidth() == 0) return;
		float scale = (float) getWidth() / planWidth;
		matrix.setScale(scale, scale);
		image.setImageMatrix(matrix);
		for (Marker marker : markers) {
			if (marker.markerView != null) marker.updatePosition(matrix);
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		post(this::fit);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) select(event.getX(), event.getY());
		return true;
	}

	/** Selects the marker nearest to the tapped point, if it is within reach of a finger. */
	void select(float x, float y) {
		float[] values = new float[9];
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		Marker nearest = null;
		for (Marker marker : markers) {
			float distance = marker.distanceTo((x - values[Matrix.MTRANS_X]) / scale, (y - values[Matrix.MTRANS_Y]) / scale);
			if (distance * scale < DensityUtils.toPx(40, getContext()) && (nearest == null || distance < nearest.distanceTo((x - values[Matrix.MTRANS_X]) / scale, (y - values[Matrix.MTRANS_Y]) / scale))) {
				nearest = marker;
			}
		}
		// a plan showing groups' exhibitors opens its sub-plans with those groups
		if (nearest instanceof MapLinkMarker && nearest.map.getArgs().containsKey("groupid")) ((MapLinkMarker) nearest).openWithGroups(nearest.map.getArgs().getStringArrayList("groupid"));
		// a marker with a click of its own (an exhibitor's stand) is tapped as its pin is
		else if (nearest instanceof OnClickListener) ((OnClickListener) nearest).onClick(nearest.markerView);
		else if (nearest != null) nearest.onSelect();
	}
}
