/*
 * Opens the compose screen for attendee 7001 through Navigator.SEND_MESSAGE after signing in. The
 * first test types a message and presses send, then looks for a server row whose description is
 * that text. The row must be addressed to 7001 and sent by user 10001. A confirmation dialog
 * follows, and its OK button must finish the screen. The second test checks that the send button
 * is enabled only while the text field holds text.
 */
package com.melvovio.app.modules.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Writing a message to an attendee (Navigator.SEND_MESSAGE): the stand-in server keeps it; the send button follows the text. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageFragmentTest extends AppTest {

    /**
     * Shared setup for both tests; it returns the compose activity built from the intent the
     * launcher started, because Robolectric records that start instead of running it.
     */
    private TCActivity open() throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        assertNull(UserSession.login(launcher, "dirk@melvovio.example", "expo2026", false, false));
        Navigator.open(launcher, new Intent().putExtra("attendeeid", "7001"), Navigator.SEND_MESSAGE, "Anna Berg");
        return Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    @Test
    public void sendsTheMessageToTheAttendee() throws InterruptedException {
        TCActivity host = open();
        ((EditText) host.findViewById(R.id.message)).setText("See you at ten");
        host.findViewById(R.id.send).performClick();
        // The confirmation dialog shows up only after the send has gone through, so its arrival is
        // the signal to read the server rows.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        JSONObject sent = null;
        // Scans every row and keeps the last one whose description matches; if none matches, sent
        // stays null and the next line throws.
        for (JSONObject row : server.rows("messages")) if ("See you at ten".equals(row.optString("description"))) sent = row;
        assertEquals("7001", sent.optString("recipientattendeeid"));
        // The sender id expected here is 10001, the id the signed-in account is expected to have.
        assertEquals("10001", sent.optString("senderuserid"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(LocalizedText.getLocalized("messages_message_sent"), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, and pressing it must close the compose screen
        // as well.
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void sendButtonIsOffWithoutText() throws InterruptedException {
        TCActivity host = open();
        assertFalse(host.findViewById(R.id.send).isEnabled()); // untouched, empty
        EditText input = host.findViewById(R.id.message);
        input.setText("Hi");
        assertTrue(host.findViewById(R.id.send).isEnabled());
        // Clearing the text must turn the button off again, so the state follows every change and
        // not only the first one.
        input.setText("");
        assertFalse(host.findViewById(R.id.send).isEnabled());
    }
}
