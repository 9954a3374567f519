/*
 * Draws an exhibitor as a labelled pin on the floorplan and opens that exhibitor's detail screen
 * when the pin is tapped. addMarker inflates the pin layout, colours the label and icon from
 * localized settings, positions it with updatePosition and adds it to the map container.
 * updatePosition is an override so later pan or zoom changes reposition this larger view with its
 * own size. The exhibitor id and name are read once in the constructor and are used for both the
 * label and the click navigation.
 */
package com.melvovio.app.modules.floorplans.indoor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;

public class ExhibitorMarker extends Marker implements View.OnClickListener{
				
	/**
	 * Both values come from the exhibitor row; id is passed to the detail screen and the tracker,
	 * and name is used for the label and the content description.
	 */
	String id, name;
	
	public ExhibitorMarker(BaseFragment map, DbRow exhibitor, String xField, String yField, float scale) {
		// The coordinates come from the named fields of the row, and the name column is used as
		// the description.
		super(map, exhibitor, xField, yField, "name", scale);
		id = exhibitor.get("id");
		name = exhibitor.get("name");
	}
	
	@Override
	public void addMarker(ViewGroup mapContainer, Bitmap image, Matrix matrix) {
		markerView = LayoutInflater.from(map.getActivity()).inflate(R.layout.marker_exhibitor, mapContainer, false);
        markerView.setTag(this);
        TextView textView = (TextView) markerView.findViewById(R.id.name);
        textView.setText(name);             
        textView.setTextColor(LocalizedText.getInt("actionbarContentColor"));
		Drawable bg = textView.getBackground();
		// A label without a background gets no colour; a GradientDrawable background is filled
		// with the action bar colour so the label matches the app theme.
		GradientDrawable shape = (bg != null)?  (GradientDrawable) bg : null;
		if (shape != null) {
			shape.setColor(LocalizedText.getInt("actionbarBackgroundColor"));
		}
        ImageView imageView = (ImageView)markerView.findViewById(R.id.image);
        
        // With no configured marker image the built-in white pin is tinted. Otherwise the image
        // loads asynchronously, and a null result falls back to the same tinted pin, so the icon
        // can appear after the view is already on the map.
        String image_src = LocalizedText.getString("navigationMarker");
		if(StringUtils.isEmpty(image_src)){
			imageView.setImageDrawable(ViewHelper.tintDrawable(TCApplication.getInstance().getResources().getDrawable(R.drawable.floorplanmarkerwhite), LocalizedText.getInt("actionbarBackgroundColor")));
		} else{
			ImageLoader.loadBitmap(image_src, bitmap -> {
				if(bitmap==null){
					imageView.setImageDrawable(ViewHelper.tintDrawable(TCApplication.getInstance().getResources().getDrawable(R.drawable.floorplanmarkerwhite), LocalizedText.getInt("actionbarBackgroundColor")));
				} else{
					imageView.setImageBitmap(bitmap);
				}
			});
		}
		
		// Layout params are set before addView so the pin shows at its map point from its first
		// layout.
		updatePosition(matrix);
		
        mapContainer.addView(markerView);  
        mapContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		markerView.setContentDescription(name);
        markerView.setOnClickListener(this);
	}
	
	@Override
	public void updatePosition (Matrix matrix) {
		
		float scale = getMatrixValue(matrix, Matrix.MSCALE_X);
		float transX = getMatrixValue(matrix, Matrix.MTRANS_X);
		float transY = getMatrixValue(matrix, Matrix.MTRANS_Y);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The pin is treated as 100 wide and 70 high in DensityUtils.toPx units. For example, if
		// toPx returned 200 and 140, with scale 2, transX 10, transY 5, relX 50 and relY 80, the
		// left margin would be 10+100-100=10 and the top 5+160-140=25, so the pin is centred
		// horizontally with its bottom edge on the point.
		int height = DensityUtils.toPx(70, map.getActivity());
		int width = DensityUtils.toPx(100, map.getActivity());
		
		layoutParams.setMargins((int) (transX + relX * scale-width/2),
                (int) (transY + relY * scale-height), 0, 0);
		
		markerView.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View view) {
        // Only the exhibitor id is sent, so the detail screen has to look up the rest itself. The
        // click is tracked after navigation starts.
        Intent i = new Intent();
        i.putExtra("id",id);
        Navigator.navigate(map.getActivity(), i, Navigator.EXHIBITOR, LocalizedText.getLocalized("exhibitor_title_detail"));
        Tracker.events.trackEvent("exhibitorfromfloorplan", "exhibitor", id);    
	}
}
