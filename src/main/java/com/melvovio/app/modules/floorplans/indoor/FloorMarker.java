/*
 * Map marker that links one floor plan to another: it shows the target map's title at a point on
 * the current plan and, when tapped, opens that floor plan with the event id and the route's start
 * and end ids. addMarker must run first, since it creates markerView, which updatePosition then
 * places from the map's transform matrix each time it is called.
 */
package com.melvovio.app.modules.floorplans.indoor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;

public class FloorMarker extends Marker implements View.OnClickListener {

    private String mapId;
    private String eventId;
    private String startId;
    private String endId;

    public FloorMarker(BaseFragment map, float relX, float relY, float zoom, String mapId, String eventId, String startId, String endId) {
        super(map, relX, relY, zoom);
        this.mapId = mapId;
        this.eventId = eventId;
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    public void addMarker(ViewGroup viewgroup, Bitmap bitmap, Matrix matrix) {
        markerView = LayoutInflater.from(map.getHostActivity()).inflate(R.layout.marker_nextfloorplan, viewgroup, false);
        // Tagging the view with this marker lets code that holds only the view get back to the
        // marker.
        markerView.setTag(this);
        DbRow row = DatabaseHelper.findFirst("map", "id", mapId);
        ((TextView) markerView.findViewById(R.id.name)).setText((row.get("title")));
        updatePosition(matrix);
        viewgroup.addView(markerView);

        markerView.setOnClickListener(this);
    }

    @Override
    public void updatePosition(Matrix matrix) {
        // The X scale is applied to both coordinates; e.g. scale 2, translation (10, 20) and
        // relative point (100, 50) give (210, 120), and if dpToPx yields 100 and 40 px the margins
        // become (160, 80), moved left by half the width margin and up by the height margin, then
        // truncated to int.
        float f = getMatrixValue(matrix, Matrix.MSCALE_X);
        float x = getMatrixValue(matrix, Matrix.MTRANS_X) + relX * f;
        float y = getMatrixValue(matrix, Matrix.MTRANS_Y) + relY * f;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int y_margin = DensityUtils.dpToPx(40f, map.getHostActivity());
        int x_margin = DensityUtils.dpToPx(100f, map.getHostActivity());
        x -= x_margin / 2;
        y -= y_margin;
        lp.setMargins((int) x, (int) y, 0, 0);

        markerView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        i.putExtra("eventid", eventId);
        i.putExtra("mapid", mapId);
        i.putExtra("startId", startId);
        i.putExtra("endId", endId);
        // The map title is looked up again here to serve as the opened screen's title.
        Navigator.open(map.getHostActivity(), i, Navigator.FLOORPLAN, DatabaseHelper.findFirst("map", "id", mapId).get("title"));
    }
}
