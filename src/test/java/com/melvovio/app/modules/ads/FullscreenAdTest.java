/*
 * Checks the full-screen ad the launcher starts once its menu has loaded. openAd asserts that the
 * launcher started exactly one activity, routed to FullscreenAdFragment with ad id 9401, and hosts
 * it in a TCActivity. The tests then check the image and the countdown bar, advance the main
 * looper's clock until the ad closes itself, and tap the image to get a browser intent. A last
 * test recreates the launcher, as a device rotation does, and checks that the new launcher starts
 * no ad.
 */
package com.melvovio.app.modules.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The full-screen ad of the event's `ad` table, opened when the event's home has loaded: its image, the count-down that closes it, a tap that opens its website. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTest extends AppTest {

    /** The event's home has loaded: it opens the event's ad (sample 9401), once. */
    private TCActivity openAd() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        Intent ad = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FullscreenAdFragment.class.getName(), ad.getStringExtra("clazz"));
        assertEquals("9401", ad.getStringExtra("adid"));
        // A null second intent shows the launcher started only the ad.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        return Robolectric.buildActivity(TCActivity.class, ad).setup().get();
    }

    @Test
    public void showsTheAdCountsDownAndCloses() throws InterruptedException {
        TCActivity ad = openAd();
        // The image view's tag carries the address of the ad's image, so the test checks that
        // instead of loaded pixels.
        assertEquals("https://ads.melvovio.example/expo-banner.png", ad.findViewById(R.id.imageView).getTag());
        // The bar starts with a max of 500.
        assertEquals(500, ((ProgressBar) ad.findViewById(R.id.progressBar)).getMax());
        // Idling the main looper for 5 seconds advances Robolectric's clock and runs the tasks due
        // by then, so the countdown ends without real waiting.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // At the end of the countdown the bar is at 0 and the ad has closed itself.
        assertEquals(0, ((ProgressBar) ad.findViewById(R.id.progressBar)).getProgress());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void tappingTheAdOpensItsWebsite() throws InterruptedException {
        TCActivity ad = openAd();
        ad.findViewById(R.id.imageView).performClick();
        Intent browser = shadowOf(ad).getNextStartedActivity();
        // The tap starts an ACTION_VIEW intent with the ad's website as data, and the ad closes
        // too.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://expo.melvovio.example", browser.getDataString());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void theHomeRecreatedWhenTheDeviceTurnsDoesNotShowTheAdAgain() throws InterruptedException {
        // The controller is kept because recreate must act on it.
        org.robolectric.android.controller.ActivityController<BaseLauncher> home = Robolectric.buildActivity(BaseLauncher.class).setup();
        waitFor(() -> home.get().getNavigationMenu().getCount() > 0);
        // The first launcher starts the ad once its menu has loaded.
        assertEquals(FullscreenAdFragment.class.getName(), shadowOf(home.get()).getNextStartedActivity().getStringExtra("clazz"));
        // recreate rebuilds the launcher as a configuration change does, so home.get() then
        // returns a new activity.
        home.recreate();
        waitFor(() -> home.get().getNavigationMenu().getCount() > 0);
        // The recreated launcher has its own shadow; null there means it started no ad after its
        // menu loaded again.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}
