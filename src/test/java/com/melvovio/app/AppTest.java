package com.melvovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvovio.app.modules.ads.FullscreenAdFragment;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Tests against the stand-in server; the app's singletons start empty in each test. */
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.shared();
        System.setProperty("melvovio.api.url", server.getBaseUrl()); // a test with its own server may have cleared it
    }

    @After
    public void resetApp() throws Exception {
        // a task the test left running would hold its name (one task of a name runs at a time) into the next test
        Field tasks = BackgroundTaskUtil.class.getDeclaredField("running");
        // These are private static fields, read by name: a renamed field breaks every test's
        // teardown.
        tasks.setAccessible(true);
        java.util.List<java.util.concurrent.Future<?>> left;
        // Copy and clear under the class lock. The waiting below happens outside the lock, so the
        // lock is not held for up to 15 s per task.
        synchronized (BackgroundTaskUtil.class) {
            java.util.Map<?, java.util.concurrent.Future<?>> running = (java.util.Map<?, java.util.concurrent.Future<?>>) tasks.get(null);
            left = new java.util.ArrayList<>(running.values());
            running.clear();
        }
        for (java.util.concurrent.Future<?> task : left) {
            try {
                task.get(15, java.util.concurrent.TimeUnit.SECONDS);
            } catch (Exception e) {
                // it failed or hangs: the next test starts without it all the same
            }
        }
        // the app's AsyncTasks (the event's downloads the launcher starts, ...) run one after another: wait for those left
        try {
            // Waits at most 15 s in all for the serial queue, not per task.
            queuedTasksDone().get(15, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            // one hangs: the next test starts without it all the same
        }
        // Closed before the statics are nulled, so the next test opens the database file afresh.
        if (DatabaseHelper.getDatabase() != null) DatabaseHelper.getDatabase().close();
        clear(DatabaseHelper.class, "instance");
        clear(DatabaseHelper.class, "database");
        clear(Event.class, "instance");
        // the view models' factory keeps the application it was first made with
        clear(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        // FileProvider keeps each authority's roots, which name the test's own folders
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Sets a static field to null; f.set(null, ...) only works on static fields.
     */
    protected static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Done once the AsyncTasks queued so far (they run one after another) have run in the background. */
    public static java.util.concurrent.Future<Void> queuedTasksDone() {
        // The no-op is queued behind every task already on the serial executor, so it only
        // completes once they have run. Tasks queued after this call are not covered.
        java.util.concurrent.FutureTask<Void> queued = new java.util.concurrent.FutureTask<>(() -> { }, null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(queued);
        return queued;
    }

    /** Once loaded, the event's home opens the event's full-screen ad (FullscreenAdTest): the user closes it. */
    public static void closeAd(Activity home) {
        // Only an ad is taken off the started activities; any other started activity stays for the
        // test to check.
        Intent ad = shadowOf(home).peekNextStartedActivity();
        if (ad != null && FullscreenAdFragment.class.getName().equals(ad.getStringExtra("clazz"))) shadowOf(home).getNextStartedActivity();
    }

    /** Runs the main looper (where requests answer) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 15 s. The main looper is idled before each check, so even a
        // condition that already holds gets one idle first.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }
}
