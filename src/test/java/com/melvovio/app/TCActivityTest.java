package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCActivityTest {

    @Test
    public void launcherShowsToolbarAndMenu() {
        TCActivity activity = Robolectric.buildActivity(TCActivity.class).setup().get();
        assertNotNull(activity.getToolbar());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.getNavigationMenu());
        assertEquals(0, activity.getNavigationMenu().getCount());
        assertSame(activity.getApplication(), TCApplication.getInstance());
    }
}
