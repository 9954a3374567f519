/*
 * Base floorplan marker that holds a point in unscaled map coordinates and keeps a view placed
 * over a zoomable map image. The coordinates are divided by the scale at construction, and
 * updatePosition maps them back to screen pixels with the current scale and translation from the
 * image Matrix. addMarker creates the view and must run before updatePosition, which writes layout
 * params on markerView. removeMarkerView detaches the view and clears it, so addMarker has to run
 * again before the next repositioning.
 */
package com.melvovio.app.modules.floorplans.indoor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;

public class Marker {
	
	public BaseFragment map;
	/**
	 * This is null until addMarker runs and again after removeMarkerView. It is tagged with this
	 * marker so code holding only the view can get the marker back.
	 */
	public View markerView;
	/**
	 * These are map coordinates divided by the construction scale, so they stay fixed as the map
	 * is zoomed or panned.
	 */
	public float relX, relY;
	/**Description will be put in the content description of the view*/
	public String description;
	
	public Marker(BaseFragment map, DbRow db, String xField, String yField, String descriptionField , float scale) {	
		this.map = map;
		// For example, x "300" at scale 1.5 gives relX 200. A missing or non-numeric field makes
		// Float.parseFloat throw, and the marker is not created.
		relX = Float.parseFloat(db.get(xField))/scale;
		relY = Float.parseFloat(db.get(yField))/scale;
		description = db.getOrDefault(descriptionField, "");
	}
	
	/**Used for markers without DbRow data*/
	public Marker(BaseFragment map, float relX, float relY, float scale) {	
		this.map = map;
		this.relX = relX/scale;
		this.relY = relY/scale;
		// Markers built without a row get the fixed description "marker".
		description = "marker";
	}
	
	public void onSelect() {
		//Whatever you want to do when this marker gets selected
	}
	
	public void removeMarkerView() {
		// The view is removed only if it is still attached; clearing markerView afterwards makes a
		// second call do nothing.
		if (markerView != null && markerView.getParent() != null)
			((ViewGroup)markerView.getParent()).removeView(markerView);
		markerView = null;
	}
	
	public void addMarker(ViewGroup mapContainer, Bitmap image, Matrix matrix) {
        // Nothing is added once the fragment has lost its activity. Any exception while building
        // the view is printed and swallowed, so the marker may be left without a view.
        if (map != null && map.getActivity() != null) {
			try {
				ImageView im = new ImageView(map.getActivity());

				String image_src = LocalizedText.getString("navigationMarker");
				if(StringUtils.isEmpty(image_src)){
					im.setImageDrawable(ViewHelper.tintDrawable(TCApplication.getInstance().getResources().getDrawable(R.drawable.floorplanmarkerwhite), LocalizedText.getInt("actionbarBackgroundColor")));
				} else{
					// Loading is asynchronous, so the view is positioned and added before its
					// bitmap arrives. A null bitmap gets the same tinted default pin as an unset
					// image source.
					ImageLoader.loadBitmap(image_src, bitmap -> {
						if(bitmap==null){
							im.setImageDrawable(ViewHelper.tintDrawable(TCApplication.getInstance().getResources().getDrawable(R.drawable.floorplanmarkerwhite), LocalizedText.getInt("actionbarBackgroundColor")));
						} else{
							im.setImageBitmap(bitmap);
						}
					});
				}
				im.setScaleType(ImageView.ScaleType.MATRIX);
				markerView = im;
				markerView.setTag(this);
				markerView.setContentDescription(description);
				updatePosition(matrix);

				// Accessibility is turned off for the container itself, while each marker keeps
				// its own content description.
				mapContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				mapContainer.addView(markerView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	public float getMatrixValue(Matrix matrix, int index) {
		// Without a matrix, every index reads as 1, so scale is 1 and both translations are 1
		// pixel.
		if (matrix == null) return 1;
		float[] values = new float[9];
		matrix.getValues(values);
		return values[index];
	}
	
	public void updatePosition(Matrix matrix) {
		
		float scale = getMatrixValue(matrix, Matrix.MSCALE_X);
		float transX = getMatrixValue(matrix, Matrix.MTRANS_X);
		float transY = getMatrixValue(matrix, Matrix.MTRANS_Y);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The default pin is 20 wide and 30 high in toPx units: the left margin centres it on the
		// point, and subtracting the full height puts its bottom edge on the point.
		int height = DensityUtils.toPx(30, map.getActivity());
		int width = DensityUtils.toPx(20, map.getActivity());
		
		layoutParams.setMargins((int) (transX + relX * scale-width/2),
                (int) (transY + relY * scale-height), 0, 0);
		
		markerView.setLayoutParams(layoutParams);
	}
	
	/**
	 * This is the straight-line distance in the same unscaled map units as relX and relY; for
	 * example (3,4) away gives 5.
	 */
	public Float distanceTo(float relX, float relY) {
		float distX = relX - this.relX;
		float distY = relY - this.relY;
		return Float.valueOf((float) Math.sqrt(distX*distX+distY*distY));
	}
}
