/*
 * Robolectric tests of the places tab screen, started as module "54" through ModuleLauncher after
 * the Exhibitors menu entry is opened. One test runs the filter round trip: the filter's request
 * intent is built into its own activity, a group is checked, and the result intent is fed back to
 * the tabs activity. It then checks the list tab and the map tab's load task after the main looper
 * idles. The other test checks the list rows, ItemClickHandler, and the detail intent of a tapped
 * row.
 */
package com.melvovio.app.modules.places;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.modules.filter.FilterFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.ModuleLauncher;
import com.melvovio.app.utils.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaceTabsTest extends ModuleTest {

    @Test
    public void filterOffersThePlaceGroupsAndNarrowsTheTabsToTheCheckedOnes() throws InterruptedException {
        openMenu("Exhibitors");
        ModuleLauncher.launch(launcher, new Intent(), "54", "Places");
        TCActivity tabs = next(launcher);
        ((PlaceTabsFragment) tabs.getContentFragment()).openFilter();
        Intent request = shadowOf(tabs).getNextStartedActivityForResult().intent;
        // Building the request intent into a real activity lets the test drive the FilterFragment
        // directly.
        TCActivity filter = Robolectric.buildActivity(TCActivity.class, request).setup().get();
        ListView groups = ((FilterFragment) filter.getContentFragment()).getListView();
        assertEquals(Arrays.asList("Entrances", "Parking"), Arrays.asList(groups.getItemAtPosition(0), groups.getItemAtPosition(1)));
        // Position 1 is "Parking". done() puts the checked names into EXTRA_CHECKED_ITEMS.
        groups.setItemChecked(1, true);
        ((FilterFragment) filter.getContentFragment()).done();
        assertEquals(Arrays.asList("Parking"), shadowOf(filter).getResultIntent().getStringArrayListExtra(FilterFragment.EXTRA_CHECKED_ITEMS));

        shadowOf(tabs).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Idling lets the tabs apply the returned filter, which narrows the list to the one
        // parking place.
        ShadowLooper.idleMainLooper();
        ListView list = ((PlaceListFragment) tab(tabs, PlaceListFragment.class)).getListView();
        assertEquals(1, list.getCount());
        assertEquals("Parking P1", ((Attendee) list.getItemAtPosition(0)).getTitle());
        // the map tab reloads its markers once the map is ready: Robolectric has no Google Play services to make it
        PlacesMapFragment map = (PlacesMapFragment) tab(tabs, PlacesMapFragment.class);
        // The map tab's task is still running. It is cancelled and awaited until FINISHED, so no
        // task outlives the test.
        assertEquals(AsyncTask.Status.RUNNING, map.loadTask.getStatus());
        map.loadTask.cancel(true); // as a newer filter does
        waitFor(() -> map.loadTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Returns the first child fragment of the given type, or null when there is none.
     */
    private static androidx.fragment.app.Fragment tab(TCActivity tabs, Class<?> type) {
        for (androidx.fragment.app.Fragment f : tabs.getContentFragment().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    @Test
    public void listTabShowsThePlacesAndOpensTheTappedOne() throws InterruptedException {
        openMenu("Exhibitors");
        ModuleLauncher.launch(launcher, new Intent(), "54", "Places");
        TCActivity tabs = next(launcher);
        PlaceListFragment list = null;
        for (androidx.fragment.app.Fragment f : tabs.getContentFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof PlaceListFragment) list = (PlaceListFragment) f;
        }
        ListView view = list.getListView();
        assertEquals(2, view.getCount());
        assertEquals("Main entrance", ((Attendee) view.getItemAtPosition(0)).getTitle());

        // onItemClick with position 1 and an empty string leaves the first row unchanged.
        new ItemClickHandler(list).onItemClick(1, "");
        assertEquals("Main entrance", ((Attendee) list.getListView().getItemAtPosition(0)).getTitle());

        // Clicking row 1 starts the place detail for id 13002, the second place.
        list.getListView().performItemClick(null, 1, 1);
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Navigator.PLACE_DETAIL, detail.getStringExtra("clazz"));
        assertEquals("13002", detail.getStringExtra("id"));
    }
}
