/*
 * Tests the notes module through the launcher. openNotes writes a session user into the
 * usersession preferences and opens the Notes entry. The controller field keeps the launcher, so
 * later helpers can read the activities it started and replay pause and resume. Notes are checked
 * both in the server's usernotes rows and in the local note table. Mailing goes through an
 * EmailDialog that validates the address before anything reaches sentnotes.
 */
package com.melvovio.app.modules.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.favorites.email.EmailDialog;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Notes (module 35): list, add, open, delete by swipe, fetch from the server, e-mail them. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends AppTest {

    /**
     * Set by each call to openNotes; nextScreen and the menu clicks read the launcher from it, so
     * openNotes must run first.
     */
    private ActivityController<BaseLauncher> controller;

    /** Starts the app signed in as registrant 10001 and opens the Notes menu entry. */
    private NotesFragment openNotes() throws Exception {
        controller = Robolectric.buildActivity(BaseLauncher.class).setup();
        BaseLauncher launcher = controller.get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        // Writes the session JSON straight into preferences instead of logging in; commit writes
        // it at once, so the notes screen opened next sees this user.
        launcher.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"id\":\"10001\",\"firstname\":\"Dirk\",\"name\":\"Wouters\"}").commit();
        ListView menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            // The item is compared directly, so the entry matches only if the item is the String
            // itself.
            if ("Notes".equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        return (NotesFragment) launcher.getContentFragment();
    }

    private TCActivity nextScreen() {
        return Robolectric.buildActivity(TCActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the first position whose item is an Attendee with that title, or -1; section headers
     * are strings and fail the instanceof check.
     */
    private static int notePosition(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Attendee && title.equals(((Attendee) item).getTitle())) return i;
        }
        return -1;
    }

    private List<JSONObject> serverNotes() {
        return server.rows("usernotes");
    }

    private static boolean hasNote(List<JSONObject> notes, String title) {
        // A linear scan by title, in which duplicate titles simply count as present.
        for (JSONObject note : notes) if (title.equals(note.optString("title"))) return true;
        return false;
    }

    @Test
    public void addOpenAndSwipeToDeleteANote() throws Exception {
        NotesFragment notes = openNotes();
        notes.getView().findViewById(R.id.add_button).performClick();
        TCActivity add = nextScreen();
        ((EditText) add.findViewById(R.id.note_title)).setText("Pump idea");
        ((EditText) add.findViewById(R.id.note_text)).setText("Ask about the silent model");
        // Menu item 441 saves the note: the screen must finish and the row must reach the server,
        // as the next two lines check.
        shadowOf(add).clickMenuItem(441);
        assertTrue(add.isFinishing());
        // The upload is asynchronous, so the server rows are polled rather than checked once.
        waitFor(() -> hasNote(serverNotes(), "Pump idea"));

        // After this pause and resume cycle, the list is expected to show the new note.
        controller.pause().resume();
        ListView list = notes.getListView();
        waitFor(() -> notePosition(list, "Pump idea") >= 0);
        int position = notePosition(list, "Pump idea");
        assertEquals("Notes", list.getItemAtPosition(position - 1)); // its section: the notes module's title
        list.performItemClick(null, position, position);
        TCActivity detail = nextScreen();
        assertEquals("Ask about the silent model", ((EditText) detail.findViewById(R.id.note_text)).getText().toString());

        // Exact 480 by 800 specs followed by layout create the row views, so the note's row has a
        // real top and height for the touch events.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child indices count from the first visible row, hence the subtraction.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A drag from x 10 to 400 along the row's vertical centre, sent as down, move and up
        // within 100 ms, is the swipe that asks to delete.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 400, y, 0));
        // button1 confirms the deletion dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(-1, notePosition(list, "Pump idea"));
        // The local note table must be empty afterwards, so this test expects the new note to be
        // its only local row.
        assertEquals(0, DatabaseHelper.countRows("note"));
        waitFor(() -> !hasNote(serverNotes(), "Pump idea"));
    }

    /** An item's notes (as the attendee screen opens them): the new note is the item's, here and on the server. */
    @Test
    public void aNoteOnAnItem() throws Exception {
        openNotes();
        // These extras name the item the notes belong to; type and typeid come back as object and
        // objectid on the uploaded row.
        Intent intent = new Intent().putExtra("type", "attendees").putExtra("typeid", "10002").putExtra("eventid", "3001").putExtra("displayTitle", "Eva Claes");
        Navigator.openForResult(controller.get(), intent, Navigator.NOTES_REQUEST, "Eva Claes");
        // A start for a result is recorded apart from plain starts, so it is read with
        // getNextStartedActivityForResult.
        TCActivity itemNotes = Robolectric.buildActivity(TCActivity.class, shadowOf(controller.get()).getNextStartedActivityForResult().intent).setup().get();
        NotesFragment notes = (NotesFragment) itemNotes.getContentFragment();
        notes.getView().findViewById(R.id.add_button).performClick();
        TCActivity add = Robolectric.buildActivity(TCActivity.class, shadowOf(itemNotes).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.note_title)).setText("Call Eva");
        shadowOf(add).clickMenuItem(441);
        waitFor(() -> hasNote(serverNotes(), "Call Eva"));
        // The row just sent is expected to be the last one in the server list.
        JSONObject sent = serverNotes().get(serverNotes().size() - 1);
        assertEquals("attendees", sent.getString("object"));
        assertEquals("10002", sent.getString("objectid"));
        // Reloads directly; the item's list must then show the new note at position 0, with no
        // section header before it.
        notes.loadNotes();
        waitFor(() -> notePosition(notes.getListView(), "Call Eva") == 0);
    }

    @Test
    public void notesOnTheServerAreFetchedAndListedUnderTheirModule() throws Exception {
        // Seeds a server note keyed by guid for object exhibitor; the sync must store it locally
        // with type exhibitors and moduletypeid 2.
        server.upsert("usernotes", new JSONObject().put("guid", "g-exh").put("userid", "10001").put("eventid", "3001")
                .put("object", "exhibitor").put("objectid", "1").put("title", "Booth visit").put("message", "Nice pumps"), "guid");
        NotesFragment notes = openNotes();
        waitFor(() -> notePosition(notes.getListView(), "Booth visit") >= 0);
        assertEquals("exhibitors", DatabaseHelper.findFirst("note", "guid", "g-exh").get("type"));
        assertEquals("2", DatabaseHelper.findFirst("note", "guid", "g-exh").get("moduletypeid"));
        // Clears every usernotes row, not only the seeded one, so later tests start from an empty
        // server list.
        server.rows("usernotes").clear();
    }

    private EmailDialog mailNotes() throws Exception {
        NotesFragment notes = openNotes();
        // Menu item 347 opens the e-mail dialog on the launcher.
        shadowOf(controller.get()).clickMenuItem(347);
        EmailDialog dialog = (EmailDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void mailingNotesAsksForTheAddressAndSendsToIt() throws Exception {
        // Counts the rows first, so the new row is found at index sent whatever earlier tests left
        // behind.
        int sent = server.rows("sentnotes").size();
        EmailDialog dialog = mailNotes();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("dirk@melvovio.example");
        dialog.findViewById(android.R.id.button1).performClick();
        // A valid address closes the dialog before the upload finishes, hence the wait below.
        assertFalse(dialog.isShowing());
        waitFor(() -> server.rows("sentnotes").size() == sent + 1);
        assertEquals("dirk@melvovio.example", server.rows("sentnotes").get(sent).getString("email"));
    }

    /** Signed in, a changed address is the one the notes are mailed to. */
    @Test
    public void notesAreMailedToTheChangedAddress() throws Exception {
        int sent = server.rows("sentnotes").size();
        openNotes();
        // Replaces the session that openNotes wrote with a real login; a null result means it
        // succeeded.
        assertNull(UserSession.login(controller.get(), "dirk@melvovio.example", "expo2026", true, true)); // as Login does
        // Menu item 234 opens an EmailDialog that is used here to change the stored address before
        // mailing with 347.
        shadowOf(controller.get()).clickMenuItem(234);
        EmailDialog dialog = (EmailDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("dirk.notes@melvovio.example");
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(controller.get()).clickMenuItem(347);
        waitFor(() -> server.rows("sentnotes").size() == sent + 1);
        try {
            assertEquals("dirk.notes@melvovio.example", server.rows("sentnotes").get(sent).getString("email"));
        } finally {
            // Removes the added row even when the assert fails, so the counts in other tests stay
            // consistent.
            server.rows("sentnotes").remove(sent);
        }
    }

    @Test
    public void anInvalidAddressShowsTheMessageAndSendsNothing() throws Exception {
        int sent = server.rows("sentnotes").size();
        EmailDialog dialog = mailNotes();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("dirk@");
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(LocalizedText.getLocalized("form_error_invalid_email"), ShadowToast.getTextOfLatestToast());
        // An absence cannot be polled for, so the test sleeps briefly to give any upload time to
        // arrive before counting.
        Thread.sleep(300);
        assertEquals(sent, server.rows("sentnotes").size());
    }
}
