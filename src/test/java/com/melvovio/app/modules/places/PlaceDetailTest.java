package com.melvovio.app.modules.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.utils.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest extends ModuleTest {

    @Test
    public void detailShowsThePlaceOpensDirectionsAndShares() throws InterruptedException {
        openMenu("Exhibitors");
        Navigator.open(launcher, new Intent().putExtra("id", "13001"), Navigator.PLACE_DETAIL, "Place");
        TCActivity host = next(launcher);
        assertEquals("Main entrance", ((TextView) host.findViewById(R.id.naamEvent)).getText().toString());
        assertEquals("Maaltekouter 1, Gent", ((TextView) host.findViewById(R.id.address)).getText().toString());

        host.findViewById(R.id.viewMap).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=51.0238,3.6950", shadowOf(host).getNextStartedActivity().getDataString());

        ((PlaceDetailFragment) host.getContentFragment()).share();
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.google.com/maps/dir/?api=1&destination=Maaltekouter 1, Gent"));
    }
}
