/*
 * One Robolectric test opens Places from the menu, clicks the first row of the list tab, and
 * checks the detail screen: its name and address texts, the directions link reached through the
 * map button's dialog, and the shared text.
 */
package com.melvovio.app.modules.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.ModuleTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest extends ModuleTest {

    @Test
    public void detailShowsThePlaceOpensDirectionsAndShares() throws InterruptedException {
        openMenu("Places");
        // The places screen hosts several child fragments; only the list fragment gets the click,
        // on position 0.
        for (androidx.fragment.app.Fragment tab : launcher.getContentFragment().getChildFragmentManager().getFragments()) {
            if (tab instanceof PlaceListFragment) ((PlaceListFragment) tab).getListView().performItemClick(null, 0, 0);
        }
        TCActivity host = next(launcher);
        assertEquals("Main entrance", ((TextView) host.findViewById(R.id.naamEvent)).getText().toString());
        assertEquals("Maaltekouter 1, Gent", ((TextView) host.findViewById(R.id.address)).getText().toString());

        host.findViewById(R.id.viewMap).performClick();
        // button1 is the dialog's positive button. The directions URL it opens carries the place's
        // coordinates as destination.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=51.0238,3.6950", shadowOf(host).getNextStartedActivity().getDataString());

        ((PlaceDetailFragment) host.getContentFragment()).share();
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The route's destination is the address URL-encoded: spaces become %20 and the comma
        // becomes %2C.
        String text = share.getStringExtra(Intent.EXTRA_TEXT), route = "https://www.google.com/maps/dir/?api=1&destination=Maaltekouter%201%2C%20Gent";
        // indexOf equal to lastIndexOf means the route appears once. The text itself is the
        // failure message.
        assertTrue(text, text.endsWith(route) && text.indexOf(route) == text.lastIndexOf(route)); // the route once
    }
}
