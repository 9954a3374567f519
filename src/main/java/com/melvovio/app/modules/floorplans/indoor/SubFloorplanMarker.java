/*
 * Numbered marker placed on a floorplan point, centred on that point both horizontally and
 * vertically. It is built from raw coordinates through the base no-row constructor, so its
 * description is "marker". addMarker inflates the numbered layout and positions it before adding
 * it, and updatePosition is an override that re-centres it with its own size after zoom or pan.
 */
package com.melvovio.app.modules.floorplans.indoor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DensityUtils;

public class SubFloorplanMarker extends Marker {

	private int number;
	/**
	 * The construction scale is stored here, while positioning uses the live scale from the
	 * matrix.
	 */
	private float scale;
	
	public SubFloorplanMarker(BaseFragment map, float relX, float relY, float scale, int number) {
		super(map, relX, relY, scale);
		this.scale = scale;
		this.number = number;
	}
	
	@Override
	public void addMarker(ViewGroup mapContainer, Bitmap image, Matrix matrix) {
		markerView = LayoutInflater.from(map.getActivity()).inflate(R.layout.marker_subfloorplan, mapContainer, false);
        markerView.setTag(this);
        TextView textView = (TextView) markerView.findViewById(R.id.name);
        // The number is shown as plain decimal text, so 3 becomes "3".
        textView.setText(number+"");
				
		updatePosition(matrix);
		
		// A null container leaves the view built and positioned but detached, and any failure in
		// addView is printed rather than thrown.
		if (mapContainer != null) {
			try {
				mapContainer.addView(markerView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void updatePosition (Matrix matrix) {
		
		float scale = getMatrixValue(matrix, Matrix.MSCALE_X);
		float transX = getMatrixValue(matrix, Matrix.MTRANS_X);
		float transY = getMatrixValue(matrix, Matrix.MTRANS_Y);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The marker is treated as a square 35 toPx units across, and both margins subtract half
		// of that. For example, if toPx returned 70, with scale 1, no translation and relX = relY
		// = 100, both margins would be 65, which puts the centre of the marker on the point.
		int width = DensityUtils.toPx(35, map.getActivity());		
		
		layoutParams.setMargins((int) (transX + relX * scale-width/2),
                (int) (transY + relY * scale-width/2), 0, 0);
		
		markerView.setLayoutParams(layoutParams);
	}
	
}
