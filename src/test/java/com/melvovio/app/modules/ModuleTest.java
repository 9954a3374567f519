package com.melvovio.app.modules;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app on the sample event and opens its modules as a user does. */
public abstract class ModuleTest extends AppTest {

    protected BaseLauncher launcher;

    /** Taps the home menu entry of that title; the module's screen shows in the launcher. */
    protected BaseLauncher openMenu(String title) throws InterruptedException {
        launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        // Done before tapping, so the next started activity belongs to the module and not to the
        // ad.
        closeAd(launcher);
        ListView menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(String.valueOf(menu.getItemAtPosition(i)))) menu.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        return launcher;
    }

    /** The screen the activity started last, in its host. */
    protected static TCActivity next(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(TCActivity.class, intent).setup().get();
    }
}
