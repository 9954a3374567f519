package com.melvovio.app.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

/** A tapped push notification: for a signed-in user it opens the event's target through Navigator, and closes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest extends AppTest {

    private TCActivity open(BaseLauncher launcher, String eventId) {
        Intent intent = new Intent().putExtra("eventid", eventId).putExtra("forwardIntent", new Intent().putExtra("conversationid", "77"));
        Navigator.open(launcher, intent, NotificationFragment.class, null);
        return Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    @Test
    public void signedInUserGoesToTheEventTarget() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        assertNull(UserSession.login(launcher, "dirk@melvovio.example", "expo2026", false, false));
        TCActivity host = open(launcher, "3001");
        assertEquals(Navigator.EVENT_TARGET, shadowOf(host).getNextStartedActivity().getStringExtra("clazz"));
        assertEquals("3001", Event.getInstance().getId());
        assertTrue(host.isFinishing());
    }

    @Test
    public void withoutEventTheScreenJustCloses() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        TCActivity host = open(launcher, "");
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(host.isFinishing());
    }
}
