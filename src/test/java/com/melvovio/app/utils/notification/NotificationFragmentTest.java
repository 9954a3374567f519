/*
 * Drives the path of a tapped push notification. The launcher opens NotificationFragment in a
 * TCActivity, with an event id and the push's own intent forwarded inside it. After sign-in, that
 * screen selects the event, starts BaseLauncher and finishes. The new BaseLauncher then starts the
 * forwarded detail screen, but does not start it again when recreated. Robolectric only records
 * started activities, so each step builds the next one from the intent it pops.
 */
package com.melvovio.app.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dabpumps.d_events.R;

import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A tapped push notification: for a signed-in user it opens the event's home (EVENT_TARGET), which forwards the push's intent, and closes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest extends AppTest {

    /**
     * The push's intent targets the detail screen with a "text" extra and is wrapped as
     * forwardIntent next to eventid. Navigator.open only records the start, so the TCActivity is
     * built from the intent it recorded.
     */
    private TCActivity open(BaseLauncher launcher, String eventId) {
        Intent push = Navigator.intentFor(launcher, new Intent().putExtra("text", "Doors open at 9"), Navigator.detailScreen, "Push");
        Intent intent = new Intent().putExtra("eventid", eventId).putExtra("forwardIntent", push);
        Navigator.open(launcher, intent, NotificationFragment.class, null);
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // start or null.
        return Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    @Test
    public void signedInUserGoesToTheEventHomeWhichShowsThePush() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        // The navigation menu fills after an asynchronous load, so the test waits for at least one
        // entry before going on.
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        closeAd(launcher);
        // A null answer from login means the sign-in succeeded.
        assertNull(UserSession.login(launcher, "dirk@melvovio.example", "expo2026", false, false));
        TCActivity host = open(launcher, "3001");
        Intent target = shadowOf(host).getNextStartedActivity();
        assertEquals(BaseLauncher.class.getName(), target.getComponent().getClassName());
        // Opening the notification screen makes event 3001 the current event before the launcher
        // starts.
        assertEquals("3001", Event.getInstance().getId());
        assertTrue(host.isFinishing());
        BaseLauncher home = Robolectric.buildActivity(BaseLauncher.class, target).setup().get();
        // peek leaves the intent in place, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        TCActivity detail = Robolectric.buildActivity(TCActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The detail screen sets its text asynchronously, so the test polls for the forwarded
        // "Doors open at 9".
        waitFor(() -> "Doors open at 9".equals(((TextView) detail.findViewById(R.id.textView)).getText().toString()));
        assertEquals(View.VISIBLE, home.getNavigationMenu().getVisibility());
    }

    @Test
    public void theEventHomeRecreatedWhenTheDeviceTurnsDoesNotOpenThePushAgain() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        closeAd(launcher);
        assertNull(UserSession.login(launcher, "dirk@melvovio.example", "expo2026", false, false));
        Intent target = shadowOf(open(launcher, "3001")).getNextStartedActivity();
        ActivityController<BaseLauncher> home = Robolectric.buildActivity(BaseLauncher.class, target).setup();
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        while (shadowOf(home.get()).getNextStartedActivity() != null) { } // the push's screen (and the ad)
        // recreate rebuilds the activity as a rotation does, passing saved state to the new
        // instance.
        home.recreate();
        waitFor(() -> home.get().getNavigationMenu().getCount() > 0);
        // After recreation the launcher has not started the forwarded screen a second time.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void withoutEventTheScreenJustCloses() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        closeAd(launcher);
        TCActivity host = open(launcher, "");
        // With an empty event id nothing is started and the screen finishes.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(host.isFinishing());
    }
}
