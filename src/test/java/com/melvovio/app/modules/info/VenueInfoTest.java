/*
 * Checks the venue and travel screens, reached through ModuleTest's openMenu, launcher and next
 * helpers. The welcome test reads the HTML the WebView last loaded and finds the venue link by
 * regex. It hands the link's path: URL to the WebView client as a tap, then clicks the phone cell.
 * The header test clicks mail and address; the travel test stores a session user first and waits
 * for two detail rows.
 */
package com.melvovio.app.modules.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.views.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class VenueInfoTest extends ModuleTest {

    @Test
    public void welcomePagesVenueLinkShowsTheVenueWhichDialsItsNumber() throws Exception {
        WebView page = openMenu("Welcome").getContentFragment().getView().findViewById(R.id.wv);
        // Reads the page source from the URL the WebView was last told to load, decoded as UTF-8.
        String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Captures the path: href of the anchor whose text is exactly The venue.
        Matcher link = Pattern.compile("href=\"(path:[^\"]*)\">The venue<").matcher(html);
        // On no match the failure message shows the whole HTML.
        assertTrue(html, link.find());
        // True means the client handled the URL itself instead of letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1))); // the user taps it
        TCActivity venue = next(launcher);
        assertEquals("Venue", venue.getToolbar().getTitle());
        assertEquals("Flanders Expo", ((TextView) venue.findViewById(R.id.naamEvent)).getText().toString());
        ViewGroup cells = venue.findViewById(R.id.container);
        Cell phone = null;
        for (int i = 0; i < cells.getChildCount(); i++) {
            // The phone cell is found by its title text. If no cell matches, phone stays null and
            // the click below throws NullPointerException.
            if (cells.getChildAt(i) instanceof Cell && "+32 9 241 92 11".contentEquals(((Cell) cells.getChildAt(i)).titleView.getText())) phone = (Cell) cells.getChildAt(i);
        }
        phone.performClick();
        // The dial URI carries the number with its spaces removed.
        assertEquals("tel:+3292419211", shadowOf(venue).getNextStartedActivity().getDataString());
    }

    @Test
    public void venueHeaderMailsTheEventAndShowsTheAddressOnTheMap() throws InterruptedException {
        openMenu("Exhibitors");
        Navigator.open(launcher, new Intent(), VenueHeaderFragment.class, "Venue");
        TCActivity header = next(launcher);
        assertEquals("Flanders Expo", ((TextView) header.findViewById(R.id.name)).getText().toString());
        header.findViewById(R.id.mail).performClick();
        assertEquals("mailto:info@melvovio.example", shadowOf(header).getNextStartedActivity().getDataString());
        header.findViewById(R.id.address).performClick();
        // The map intent uses a geo:0,0 URI with the address as its q query.
        assertTrue(shadowOf(header).getNextStartedActivity().getDataString().startsWith("geo:0,0?q=Maaltekouter"));
    }

    @Test
    public void travelDetailsAreLoadedFromTheServer() throws InterruptedException {
        // commit writes synchronously, so the user and event id are stored before the travel
        // screen reads the session.
        TCApplication.getInstance().getSharedPreferences("usersession", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"id\":\"10001\",\"eventid\":\"3001\"}").commit();
        openMenu("Exhibitors");
        Navigator.open(launcher, new Intent(), Navigator.TRAVEL_DETAILS_PAGE, "Travel");
        TCActivity travel = next(launcher);
        ViewGroup details = travel.findViewById(R.id.travel_detail_container);
        // The rows load from the server, so the test waits for both and then checks their order.
        waitFor(() -> details.getChildCount() == 2);
        assertEquals("Hotel Gent Centrum", ((TextView) details.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Madrid To Brussels", ((TextView) details.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }
}
