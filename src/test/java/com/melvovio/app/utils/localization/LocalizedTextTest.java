/*
 * Loads the sample event with Rx I/O work run in place, then checks how LocalizedText.getLocalized
 * resolves keys. A later test switches the language preference and reloads the texts.
 */
package com.melvovio.app.utils.localization;

import static org.junit.Assert.assertEquals;

import com.melvovio.app.AppTest;
import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DeviceIds;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Texts loaded through getApplocalizations from the stand-in server when the app loads its event. */
@RunWith(RobolectricTestRunner.class)
public class LocalizedTextTest extends AppTest {

    /**
     * Sends Rx I/O work to the trampoline, so the text requests finish inside loadEvent, then
     * waits for the event's callback.
     */
    private void loadEvent() throws InterruptedException {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        boolean[] loaded = new boolean[1];
        TCApplication.getInstance().loadEvent(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);
    }

    @After
    public void resetRx() {
        // Clears the scheduler handler set by loadEvent, so later tests get the normal I/O
        // scheduler.
        RxJavaPlugins.reset();
    }

    @Test
    public void eventTextFirstThenDefaultThenKey() throws InterruptedException {
        loadEvent();
        assertEquals("Expo general channel", LocalizedText.getLocalized("activityfeed_channel_general"));
        assertEquals("No content yet", LocalizedText.getLocalized("activityfeed_label_no_content_yet"));
        // A key with no text comes back as the key itself.
        assertEquals("no_such_key", LocalizedText.getLocalized("no_such_key"));
        // getLocalizedOrDefault gives the caller's text where getLocalized would give the key.
        assertEquals("Cancel", LocalizedText.getLocalizedOrDefault("no_such_key", "Cancel"));
    }

    @Test
    public void languageChangeReloadsTexts() throws InterruptedException {
        loadEvent();
        // After the language preference is set to "nl", loadTexts fetches the texts again for the
        // app and "3001". With the trampoline it finishes before the assert below.
        DeviceIds.putPreference(TCApplication.getInstance(), "language", "nl");
        LocalizedText.loadTexts(AppConfig2.appId, "3001");
        assertEquals("Algemeen kanaal", LocalizedText.getLocalized("activityfeed_channel_general"));
        // Sets the language preference back to empty after the check.
        DeviceIds.putPreference(TCApplication.getInstance(), "language", "");
    }
}
