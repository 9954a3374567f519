/*
 * Runs the Screen test from a plain main method, so the launcher screen can be printed from the
 * command line. main prints each failure's stack trace and exits with 0 on success and 1
 * otherwise. Screen builds the launcher activity under Robolectric and waits for its navigation
 * menu to fill. print then writes the toolbar title, the menu entries and a depth-first dump of
 * the visible text views. If the start.open property names a menu entry, that entry is clicked,
 * the main looper is idled, and the opened screen and the latest toast are printed the same way.
 */
package com.melvovio.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.melvovio.app.modules.launcher.BaseLauncher;

/** The README's start command: starts the stand-in server, launches the app's launcher activity under
 *  Robolectric, waits until the app has loaded its event from the server and prints the screen.
 *  With a menu title in -Dstart.open it taps that entry and prints the screen it opens. */
public class Start {

    /**
     * JUnitCore runs the test class inside this JVM; System.exit turns the outcome into the
     * process exit status and also ends any threads still running.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Screen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen extends AppTest {
        @Test
        public void show() throws Exception {
            TCActivity activity = Robolectric.buildActivity(BaseLauncher.class).setup().get();
            // The menu is filled only once the app has its event data, so an empty menu means
            // loading is not done; printing earlier would show no entries.
            waitFor(() -> activity.getNavigationMenu().getCount() > 0);
            print(activity);
            // The empty default makes a missing property end the run after the first print.
            String open = System.getProperty("start.open", "");
            if (open.isEmpty()) return;
            AdapterView<?> menu = activity.getNavigationMenu();
            for (int i = 0; i < menu.getCount(); i++) {
                // Entries are matched on their String.valueOf text, so the title must match
                // exactly, case included; only the first match is clicked, since the method
                // returns right after it.
                if (open.equals(String.valueOf(menu.getItemAtPosition(i)))) {
                    // The click is made with no row view, using the adapter's id for that
                    // position; idling the main looper then runs work the click posted, so the
                    // print below shows the opened screen.
                    menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
                    ShadowLooper.idleMainLooper();
                    System.out.println("== opened " + open);
                    if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                    print(activity);
                    return;
                }
            }
            // Reached only when no entry's text equals the property value; the test still passes.
            System.out.println("== no menu entry titled " + open);
        }

        private static void print(TCActivity activity) {
            Toolbar toolbar = activity.getToolbar();
            System.out.println("title: " + toolbar.getTitle());
            AdapterView<?> menu = activity.getNavigationMenu();
            System.out.println("menu: " + menu.getCount() + " entries");
            for (int i = 0; i < menu.getCount(); i++) System.out.println("  - " + menu.getItemAtPosition(i));
            dump(activity.findViewById(android.R.id.content), "");
        }

        /**
         * Walks the tree depth-first, indenting only inside lists; a view that is not VISIBLE is
         * skipped together with its whole subtree.
         */
        private static void dump(View view, String indent) {
            if (view == null || view.getVisibility() != View.VISIBLE) return;
            if (view instanceof AdapterView) { // a list: its rows (the menu is listed above)
                // The navigation menu's rows were already printed by print, so its subtree is
                // skipped to avoid listing them twice.
                if (view.getId() == com.dabpumps.d_events.R.id.navigation_menu) return;
                android.widget.Adapter rows = ((AdapterView<?>) view).getAdapter();
                // Each row is built fresh from the adapter with no recycled view, so rows off
                // screen are printed too, two spaces deeper.
                for (int i = 0; rows != null && i < rows.getCount(); i++) dump(rows.getView(i, null, (ViewGroup) view), indent + "  ");
                return;
            }
            // Empty text views are skipped; a TextView subclass such as a Button prints under its
            // own class name.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
