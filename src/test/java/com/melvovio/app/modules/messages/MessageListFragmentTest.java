/*
 * Drives the launcher end to end under Robolectric and checks the inbox. It waits until the
 * navigation menu is filled and message 9501 has reached the local messages table, signs in and
 * taps the Inbox entry. It then reads the list adapter's two rows and checks that the unread row
 * has a bold title. A tap must write read = 1 to the local row and start a detail screen that
 * shows the message body. Each step needs the one before it: the rows exist only after the main
 * looper has run the fragment change.
 */
package com.melvovio.app.modules.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Inbox (module 65): the signed-in user's messages and pushes of the event (from the stand-in server): listed with sender and meeting state; opening one marks it read and shows it. */
@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest extends AppTest {

    @Test
    public void listsTheUsersMessagesAndOpeningOneMarksItReadAndShowsIt() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        // Login and the inbox both need the menu and the synced messages table, so waiting for row
        // 9501 keeps the later read check from racing the first sync.
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0 && DatabaseHelper.findFirst("messages", "id", "9501").hasColumn("id"));
        // login returns null when it succeeds, so any non-null value is the error that fails the
        // test.
        assertNull(UserSession.login(launcher, "dirk@melvovio.example", "expo2026", false, false));
        ListView menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            // Items are matched by their string value, and clicking position i with i as the id
            // mirrors a user's tap.
            if ("Inbox".equals(String.valueOf(menu.getItemAtPosition(i)))) menu.performItemClick(null, i, i);
        }
        // Runs the pending fragment change so that android.R.id.list exists before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        ListView list = launcher.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount()); // the user's message, then the organizer's push
        // getView with a null convertView inflates a fresh row, so rows can be checked without
        // laying out the list.
        View push = list.getAdapter().getView(1, null, list);
        assertEquals("Melvovio Expo 2026", ((TextView) push.findViewById(R.id.text)).getText().toString());
        assertEquals("Doors open at 9:00 in Hall 1.", ((TextView) push.findViewById(R.id.sub1)).getText().toString());
        View cell = list.getAdapter().getView(0, null, list);
        assertEquals("Anna Berg", ((TextView) cell.findViewById(R.id.text)).getText().toString());
        assertEquals("Coffee at the lounge (" + LocalizedText.getLocalized("inbox_meeting_accepted") + ")", ((TextView) cell.findViewById(R.id.sub1)).getText().toString());
        // The bold title marks the message as unread before the tap.
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) cell.findViewById(R.id.text)).getTypeface());
        list.performItemClick(cell, 0, 0);
        // The tap stores the read flag as the string "1" in the local row.
        assertEquals("1", DatabaseHelper.findFirst("messages", "id", "9501").get("read"));
        // Robolectric only records the started intent, so the detail activity is built from it by
        // hand.
        TCActivity detail = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> "Shall we meet?".equals(((TextView) detail.findViewById(R.id.textView)).getText().toString()));
    }
}
