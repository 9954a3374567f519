/*
 * Opens floor plans and checks their markers and what tapping them starts. openPlan waits for four
 * markers and planOf waits for any marker. tap turns a marker's coordinates, kept in the image's
 * 500 px space, into view pixels, sends a down and an up there, and idles the looper. Tests pick
 * markers by index in getMarkers order: 0 is the sub-plan, 1 the exhibitor, 3 a location whose
 * sessions are listed.
 */
package com.melvovio.app.modules.floorplans.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.utils.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloorplanTest extends ModuleTest {

    private FloorplanView openPlan() throws InterruptedException {
        openMenu("Floor plan");
        FloorplanView plan = ((FloorplanFragment) launcher.getContentFragment()).floorplan;
        // Markers load asynchronously; reading them before all four are there would shift the
        // indexes the tests use.
        waitFor(() -> plan.getMarkers().size() == 4);
        return plan;
    }

    private static void tap(FloorplanView plan, Marker marker) {
        // Worked example: on a 1000 px wide view the scale is 2, so a marker at 60,40 is touched
        // at 120,80.
        float scale = plan.getWidth() / 500f; // the plan's image is 500 px wide
        long now = SystemClock.uptimeMillis();
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, marker.relX * scale, marker.relY * scale, 0));
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, marker.relX * scale, marker.relY * scale, 0));
        // Runs what the touch posted, so the started activity or dialog can be read right after.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void planShowsItsSubPlanExhibitorAndSessionMarkers() throws InterruptedException {
        FloorplanView plan = openPlan();
        assertNotNull(((ImageView) plan.findViewById(R.id.image)).getDrawable());
        List<String> names = new ArrayList<String>();
        // Each entry joins the marker's content description with its relX,relY.
        for (Marker marker : plan.getMarkers()) names.add(marker.markerView.getContentDescription() + " " + marker.relX + "," + marker.relY);
        // the map's points (1000 wide) scaled to its image (500 px)
        assertEquals("[Mezzanine 425.0,225.0, Acme Stands 60.0,40.0, Data Lab 200.0,250.0, Hall 1 350.0,150.0]", names.toString());
    }

    @Test
    public void exhibitorsPinAndItsStandOnThePlanOpenTheExhibitor() throws InterruptedException {
        FloorplanView plan = openPlan();
        // Clicking the marker's view and tapping its spot on the plan are two routes that both
        // lead to the same exhibitor.
        plan.getMarkers().get(1).markerView.performClick();
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Navigator.EXHIBITOR_DETAIL, detail.getStringExtra("clazz"));
        assertEquals("11003", detail.getStringExtra("id"));
        tap(plan, plan.getMarkers().get(1)); // the stand
        assertEquals("11003", shadowOf(launcher).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void sessionMarkerListsTheSessionsThereByDayAndOpensOne() throws InterruptedException {
        FloorplanView plan = openPlan();
        tap(plan, plan.getMarkers().get(3));
        RecyclerView sessions = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(5, sessions.getAdapter().getItemCount());
        // The dialog's RecyclerView gets no layout pass here; measuring and laying it out at 480
        // by 2000 creates the view holders, so position 1 is not null.
        sessions.measure(0, 0);
        sessions.layout(0, 0, 480, 2000);
        sessions.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Navigator.SESSION_DETAIL, detail.getStringExtra("clazz"));
        assertEquals("9001", detail.getStringExtra("id"));
        // The dialog's close button hides it, which the next line checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void subPlanMarkerOpensThatPlan() throws InterruptedException {
        FloorplanView plan = openPlan();
        tap(plan, plan.getMarkers().get(0));
        Intent map = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Navigator.MAP, map.getStringExtra("clazz"));
        assertEquals("15002", map.getStringExtra("mapid"));
        // Builds the sub-plan screen from the started intent to read the map row it loaded.
        FloorplanFragment subPlan = (FloorplanFragment) Robolectric.buildActivity(TCActivity.class, map).setup().get().getContentFragment();
        assertEquals("Mezzanine", subPlan.mapRow.get("title"));
    }

    private static FloorplanView planOf(TCActivity screen) throws InterruptedException {
        FloorplanView plan = ((FloorplanFragment) screen.getContentFragment()).floorplan;
        waitFor(() -> !plan.getMarkers().isEmpty());
        return plan;
    }

    @Test
    public void groupShownOnThePlanShowsOnlyItsExhibitors() throws InterruptedException {
        openMenu("Sponsors");
        Navigator.open(launcher, new Intent().putExtra("typeid", "12021").putExtra("eventid", "3001"), Navigator.GROUP, "Gold partners");
        TCActivity group = next(launcher);
        shadowOf(group).clickMenuItem(49843); // "Show on Floor plan"
        TCActivity map = next(group);
        FloorplanView plan = planOf(map);
        List<String> names = new ArrayList<String>();
        for (Marker marker : plan.getMarkers()) names.add(marker.description);
        // Filtered by the group, the plan lacks the exhibitor marker that the full plan shows at
        // index 1.
        assertEquals("[Mezzanine, Data Lab, Hall 1]", names.toString());
        tap(plan, plan.getMarkers().get(0)); // the sub-plan opens with the group
        // The group id is passed on as a string list extra to the sub-plan.
        assertEquals("[12021]", shadowOf(map).getNextStartedActivity().getStringArrayListExtra("groupid").toString());
    }

    @Test
    public void sessionShownOnThePlanSelectsItsLocation() throws InterruptedException {
        openMenu("Floor plan");
        Navigator.open(launcher, new Intent().putExtra("id", "9001"), Navigator.SESSION_DETAIL, "Opening keynote");
        TCActivity session = next(launcher);
        ShadowLooper.idleMainLooper();
        ArrayList<View> location = new ArrayList<View>();
        // The session's location is found by content description, and clicking it opens the plan.
        session.findViewById(android.R.id.content).findViewsWithText(location, "Hall 1", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        location.get(0).performClick();
        // Only after the plan's markers load does the selected location's dialog show, titled with
        // that location.
        planOf(next(session));
        assertEquals("Hall 1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }
}
