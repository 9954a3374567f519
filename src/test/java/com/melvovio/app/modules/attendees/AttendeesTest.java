/*
 * Tests the attendee list module and provides the helpers the detail tests reuse. openFromMenu
 * starts the launcher, waits for the navigation menu, clicks the entry with the given title and
 * idles the main looper so the chosen fragment is in place. open builds a TCActivity from a
 * started intent. rows waits for a non-empty adapter and flattens it through listed into strings:
 * full names for Attendee items and String.valueOf for section headers. The tests compare those
 * flattened lists with letter-sectioned expectations after searching, filtering by category and
 * switching the module to server-side lookup.
 */
package com.melvovio.app.modules.attendees;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Attendees module: the list from the home menu, its letter sections, search and category filter. */
@RunWith(RobolectricTestRunner.class)
public class AttendeesTest extends AppTest {

    /** Starts the app, waits for the sample event and taps the menu entry of that title. */
    public static TCActivity openFromMenu(String title) throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        ListView menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            // Each menu item is compared through String.valueOf, so items must render as their
            // titles. An unmatched title clicks nothing, and the launcher is returned unchanged.
            if (title.equals(String.valueOf(menu.getItemAtPosition(i)))) menu.performItemClick(null, i, i);
        }
        // Runs the work posted on the main looper, so the fragment change caused by the click is
        // done before callers read getContentFragment.
        ShadowLooper.idleMainLooper();
        // The launcher itself hosts the module's fragment, so it is returned as the screen.
        return launcher;
    }

    public static TCActivity open(Intent intent) {
        return Robolectric.buildActivity(TCActivity.class, intent).setup().get();
    }

    /** The rows the screen's list shows: names of attendees, letters of sections. */
    static List<String> rows(TCActivity screen) throws InterruptedException {
        ListView list = screen.getContentFragment().getView().findViewById(android.R.id.list);
        // The adapter is set and filled asynchronously; callers rely on this wait before reading
        // the list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return listed(list);
    }

    private static List<String> listed(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Attendee items become first plus last name and everything else, such as a section
            // letter, goes through String.valueOf. The result therefore interleaves headers and
            // names in adapter order.
            rows.add(item instanceof Attendee ? ((Attendee) item).getFirstName() + " " + ((Attendee) item).getLastName() : String.valueOf(item));
        }
        return rows;
    }

    /** One section a letter: Émile is listed with Eva under E. */
    @Test
    public void theModuleListsTheEventsAttendeesInLetterSections() throws InterruptedException {
        TCActivity screen = openFromMenu("Attendees");
        // Accented initials are grouped under the plain letter: the expected list has a single E
        // section holding both E names.
        assertEquals("[D, Dirk Wouters, E, Émile Dubois, Eva Claes, F, Frank Goossens]", rows(screen).toString());
    }

    /** The list narrows as the search field's text is typed. */
    @Test
    public void typingInTheSearchFieldNarrowsTheList() throws InterruptedException {
        TCActivity screen = openFromMenu("Attendees");
        rows(screen);
        SearchView search = ((AttendeeListFragment) screen.getContentFragment()).searchMenuHelper.getSearchView();
        // Passing false for submit exercises the text-change path only; the list must narrow
        // without a submit.
        search.setQuery("fr", false);
        ListView list = screen.getContentFragment().getView().findViewById(android.R.id.list);
        // Filtering runs asynchronously, so the list is polled. Sections with no match lose their
        // header too: "fr" leaves only the F header and its one name.
        waitFor(() -> listed(list).toString().equals("[F, Frank Goossens]"));
        search.setQuery("eva", false);
        waitFor(() -> listed(list).toString().equals("[E, Eva Claes]"));
    }

    @Test
    public void choosingACategoryShowsTheListOfThatGroupOnly() throws InterruptedException {
        TCActivity home = openFromMenu("Attendees");
        rows(home);
        // Menu item id 0 on the list fragment starts the category picker as a new activity.
        home.getContentFragment().onOptionsItemSelected(new RoboMenuItem(0));
        TCActivity categories = open(shadowOf(home).getNextStartedActivity());
        ListView groups = categories.getContentFragment().getView().findViewById(android.R.id.list);
        assertEquals(2, groups.getCount());
        // Exactly two groups are expected in no fixed order, so the Press row's position is found
        // by its title.
        int press = ((Attendee) groups.getItemAtPosition(0)).getTitle().equals("Press") ? 0 : 1;
        ((CheckBox) groups.getAdapter().getView(press, null, groups)).performClick();
        categories.getContentFragment().onOptionsItemSelected(new RoboMenuItem(1));

        TCActivity filtered = open(shadowOf(categories).getNextStartedActivity());
        assertEquals("[E, Émile Dubois]", rows(filtered).toString());
        // The filtered screen carries the chosen category's title in its fragment arguments.
        assertEquals("Press", filtered.getContentFragment().getArguments().getString("title"));
    }

    @Test
    public void withAttendeesOnTheServerOnlyASearchFillsTheList() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        // Setting offlineattendees to '0' in the local settings before the module opens is what
        // makes the list start empty and fill only from a search.
        DatabaseHelper.getDatabase().execSQL("UPDATE attendeessettings SET offlineattendees = '0'");
        TCActivity home = openFromMenu("Attendees");
        AttendeeListFragment list = (AttendeeListFragment) home.getContentFragment();
        waitFor(() -> list.personAdapter != null && list.getListView().getAdapter() != null);
        assertEquals(0, list.getListView().getAdapter().getCount());

        // The query is submitted straight through the fragment's listener, and the adapter is then
        // polled until rows arrive.
        list.queryListener.onQueryTextSubmit("goossens");
        waitFor(() -> list.getListView().getAdapter().getCount() > 0);
        assertEquals("[F, Frank Goossens]", rows(home).toString());
    }
}
