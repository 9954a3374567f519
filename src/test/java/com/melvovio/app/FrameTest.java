/*
 * Exercises the app's frame through BaseLauncher. An event list shows when there are several
 * events and home when there is one, Login comes first for a private event, and Navigator opens,
 * returns results and closes screens. Each test first lets the launcher load the server's event
 * until the navigation menu fills. After that it hands in its own event and launcher rows through
 * onEventsLoaded and showLaunchers. Rows a test adds to the shared server are removed in a finally
 * block, so the other tests see the server's data unchanged.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.dabpumps.d_events.R;

import com.melvovio.app.modules.eventlist.EventListFragment;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.splash.SplashFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The frame: start → splash → (event list) → home with the event's modules; Navigator's open, result and back.
 *  After the app has loaded the sample event, the tests hand in their own events and launcher rows. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest extends AppTest {

    /** A screen that remembers the result it got. */
    public static class ResultScreen extends BaseFragment {
        /**
         * Set by onActivityResult; zero and null until a result arrives.
         */
        int requestCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    /**
     * Builds a row from key, value pairs, e.g. row("id", "l1") gives {id=l1}. An odd count throws
     * on the missing value.
     */
    private static DbRow row(String... keyValues) {
        DbRow row = new DbRow();
        for (int i = 0; i < keyValues.length; i += 2) row.values.put(keyValues[i], keyValues[i + 1]);
        return row;
    }

    /**
     * Waits for the first load to fill the menu, then replaces the launchers with three rows: two
     * for event e1 and one for e2.
     */
    private BaseLauncher start() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        launcher.showLaunchers(Arrays.asList(row("id", "l1", "eventid", "e1", "title", "Sessions", "moduletypeid", "10"),
                row("id", "l2", "eventid", "e1", "title", "Speakers", "moduletypeid", "40"),
                row("id", "l3", "eventid", "e2", "title", "Exhibitors", "moduletypeid", "2")));
        return launcher;
    }

    /**
     * Unlike waitFor, this stops after 100 rounds of 20 ms without failing; callers check the
     * outcome themselves.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void twoEventsShowTheListAndPickingOneDownloadsItAndOpensItsHome() throws Exception {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        // a second event of the app on the server (this test's own rows)
        server.rows("events").add(new JSONObject("{\"id\":\"3902\",\"appid\":\"1001\",\"name\":\"Summit\"}"));
        server.rows("launchers").add(new JSONObject("{\"id\":\"6902\",\"eventid\":\"3902\",\"moduletypeid\":\"10\",\"title\":\"Summit agenda\",\"active\":\"1\"}"));
        try {
            // Two events make the launcher show the event list instead of a home.
            launcher.onEventsLoaded(Arrays.asList(DatabaseHelper.findFirst("events", "id", "3001"), row("id", "3902", "name", "Summit")));
            ShadowLooper.idleMainLooper();
            assertTrue(launcher.getContentFragment() instanceof EventListFragment);
            ListView events = launcher.getContentFragment().getView().findViewById(android.R.id.list);
            // Position 1 is the second event, 3902, which then downloads and opens.
            events.performItemClick(null, 1, 1);
            // The menu shows again once the picked event's home is up, and it lists only that
            // event's single launcher.
            waitFor(() -> launcher.getNavigationMenu().getVisibility() == View.VISIBLE);
            assertEquals("3902", Event.getInstance().getId());
            assertEquals("Summit", launcher.getToolbar().getTitle());
            assertEquals(1, launcher.getNavigationMenu().getCount());
            assertEquals("Summit agenda", launcher.getNavigationMenu().getItemAtPosition(0));
        } finally {
            server.rows("events").removeIf(event -> event.optString("id").equals("3902"));
            server.rows("launchers").removeIf(row -> row.optString("id").equals("6902"));
        }
    }

    @Test
    public void theSplashShowsTheEventsSplashImageTheLastLoadStored() throws InterruptedException {
        BaseLauncher first = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        // Waits until the first load has stored the splash image's value, which the next splash
        // reads.
        waitFor(() -> first.getNavigationMenu().getVisibility() == View.VISIBLE
                && DatabaseHelper.findFirst("eventappearance", "controlname", "splashscreeniPhone5").has("value"));
        // the next start's splash, as the launcher shows it first
        first.showFragment(new SplashFragment(), false);
        ShadowLooper.idleMainLooper();
        ImageView splash = first.getContentFragment().getView().findViewById(R.id.splash);
        waitFor(() -> splash.getDrawable() instanceof BitmapDrawable);
        assertEquals(9, ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void loginRequiredShowsLoginAndSigningInContinuesHome() throws InterruptedException {
        BaseLauncher launcher = start();
        // A private event makes the launcher start Login for a result and hide the menu.
        launcher.onEventsLoaded(Arrays.asList(row("id", "e1", "name", "Summit", "permissions", "private")));
        Intent login = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals(View.GONE, launcher.getNavigationMenu().getVisibility());
        // Handing back RESULT_OK continues to home, with the menu showing e1's two launchers.
        shadowOf(launcher).receiveResult(login, Activity.RESULT_OK, login);
        assertEquals(View.VISIBLE, launcher.getNavigationMenu().getVisibility());
        assertEquals(2, launcher.getNavigationMenu().getCount());
    }

    @Test
    public void openShowsTheScreenWithTheIntentsExtrasAsArguments() throws InterruptedException {
        BaseLauncher launcher = start();
        Intent intent = new Intent();
        intent.putExtra("id", "7");
        // The intent's extras become the screen's arguments, and "Detail" becomes the host's
        // toolbar title.
        Navigator.open(launcher, intent, ResultScreen.class, "Detail");
        // open starts a TCActivity, which the test builds from the intent that was started.
        TCActivity host = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertTrue(host.getContentFragment() instanceof ResultScreen);
        assertEquals("7", host.getContentFragment().getArguments().getString("id"));
        assertEquals("Detail", host.getToolbar().getTitle());
    }

    @Test
    public void openForResultReturnsTheResultToTheCaller() throws InterruptedException {
        BaseLauncher launcher = start();
        ResultScreen caller = new ResultScreen();
        // The caller is the content screen, so the result goes back to it.
        launcher.showFragment(caller, true);
        ShadowLooper.idleMainLooper();
        Navigator.openForResult(launcher, new Intent(), ResultScreen.class.getName(), "Pick", 5);
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        TCActivity host = Robolectric.buildActivity(TCActivity.class, request).setup().get();
        BaseFragment screen = (BaseFragment) host.getContentFragment();
        // The result must be set before closeFragment, which finishes the host with it.
        screen.setResult(Activity.RESULT_OK, new Intent().putExtra("id", "42"));
        Navigator.closeFragment(screen);
        assertTrue(host.isFinishing());
        // Robolectric doesn't deliver results between activities, so the test hands the host's
        // result to the launcher.
        shadowOf(launcher).receiveResult(request, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
        // The caller sees the request code 5 it asked with and the "42" extra.
        assertEquals(5, caller.requestCode);
        assertEquals("42", caller.data.getStringExtra("id"));
    }

    @Test
    public void closeFragmentReturnsToThePreviousScreen() throws InterruptedException {
        BaseLauncher launcher = start();
        // A single event goes straight to its home, titled with the event's name.
        launcher.onEventsLoaded(Arrays.asList(row("id", "e1", "name", "Summit")));
        ResultScreen module = new ResultScreen();
        launcher.showFragment(module, true);
        launcher.setFragmentContext();
        ShadowLooper.idleMainLooper();
        // A screen shown over the home hides the navigation menu.
        assertEquals(View.GONE, launcher.getNavigationMenu().getVisibility());
        Navigator.closeFragment(module);
        ShadowLooper.idleMainLooper();
        // Closing the only module screen leaves no content, shows the menu again and puts the
        // event's title back.
        assertNull(launcher.getContentFragment());
        assertEquals(View.VISIBLE, launcher.getNavigationMenu().getVisibility());
        assertEquals("Summit", launcher.getToolbar().getTitle());
    }
}
