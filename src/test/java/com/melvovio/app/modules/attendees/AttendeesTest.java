package com.melvovio.app.modules.attendees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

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
import java.util.Arrays;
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
            if (title.equals(String.valueOf(menu.getItemAtPosition(i)))) menu.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        return launcher;
    }

    public static TCActivity open(Intent intent) {
        return Robolectric.buildActivity(TCActivity.class, intent).setup().get();
    }

    /** The rows the screen's list shows: names of attendees, letters of sections. */
    static List<String> rows(TCActivity screen) throws InterruptedException {
        ListView list = screen.getContentFragment().getView().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            rows.add(item instanceof Attendee ? ((Attendee) item).getFirstName() + " " + ((Attendee) item).getLastName() : String.valueOf(item));
        }
        return rows;
    }

    @Test
    public void theModuleListsTheEventsAttendeesInLetterSections() throws InterruptedException {
        TCActivity screen = openFromMenu("Attendees");
        List<String> rows = rows(screen);
        assertTrue(rows.containsAll(Arrays.asList("Dirk Wouters", "Eva Claes", "Frank Goossens", "Émile Dubois")));
        assertEquals(rows.indexOf("Dirk Wouters") - 1, rows.indexOf("D"));
        assertEquals(rows.indexOf("Frank Goossens") - 1, rows.indexOf("F"));
    }

    @Test
    public void choosingACategoryShowsTheListOfThatGroupOnly() throws InterruptedException {
        TCActivity home = openFromMenu("Attendees");
        rows(home);
        home.getContentFragment().onOptionsItemSelected(new RoboMenuItem(0));
        TCActivity categories = open(shadowOf(home).getNextStartedActivity());
        ListView groups = categories.getContentFragment().getView().findViewById(android.R.id.list);
        assertEquals(2, groups.getCount());
        int press = ((Attendee) groups.getItemAtPosition(0)).getTitle().equals("Press") ? 0 : 1;
        ((CheckBox) groups.getAdapter().getView(press, null, groups)).performClick();
        categories.getContentFragment().onOptionsItemSelected(new RoboMenuItem(1));

        TCActivity filtered = open(shadowOf(categories).getNextStartedActivity());
        assertEquals("[E, Émile Dubois]", rows(filtered).toString());
        assertEquals("Press", filtered.getContentFragment().getArguments().getString("title"));
    }

    @Test
    public void withAttendeesOnTheServerOnlyASearchFillsTheList() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        DatabaseHelper.getDatabase().execSQL("UPDATE attendeessettings SET offlineattendees = '0'");
        TCActivity home = openFromMenu("Attendees");
        AttendeeListFragment list = (AttendeeListFragment) home.getContentFragment();
        waitFor(() -> list.personAdapter != null && list.getListView().getAdapter() != null);
        assertEquals(0, list.getListView().getAdapter().getCount());

        list.queryListener.onQueryTextSubmit("goossens");
        waitFor(() -> list.getListView().getAdapter().getCount() > 0);
        assertEquals("[F, Frank Goossens]", rows(home).toString());
    }
}
