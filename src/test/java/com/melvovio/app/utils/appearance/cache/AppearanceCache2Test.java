/*
 * Loads the sample event through the application with Rx I/O work forced onto the calling thread,
 * then reads colours through LocalizedText. It checks which value each lookup gives: a loaded
 * colour, the caller's default or a built-in fallback.
 */
package com.melvovio.app.utils.appearance.cache;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.melvovio.app.AppTest;
import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.localization.LocalizedText;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Colours loaded with appearance/get from the stand-in server when the app loads its event (getEvent). */
@RunWith(RobolectricTestRunner.class)
public class AppearanceCache2Test extends AppTest {

    @After
    public void resetRx() {
        // Clears the I/O scheduler handler set in the test, so the trampoline does not carry over
        // into later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void eventColourFirstThenAppColourThenDefault() throws InterruptedException {
        // The trampoline scheduler runs I/O work on the calling thread, so the colour requests
        // finish in order inside loadEvent.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        boolean[] loaded = new boolean[1];
        TCApplication.getInstance().loadEvent(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        assertEquals(Color.parseColor("#0D47A1"), LocalizedText.getInt("navbarColor"));
        assertEquals(Color.parseColor("#212121"), LocalizedText.getColor("textcolor"));
        // For the same key, getIntOrDefault answers with the caller's RED while getInt below
        // answers #e3e3e3, so the two methods fall back differently.
        assertEquals(Color.RED, LocalizedText.getIntOrDefault("buttonBackgroundColor", Color.RED));
        assertEquals(Color.parseColor("#e3e3e3"), LocalizedText.getInt("buttonBackgroundColor"));
        // A key answered with plain black by getInt.
        assertEquals(Color.BLACK, LocalizedText.getInt("titleFontColor"));
    }
}
