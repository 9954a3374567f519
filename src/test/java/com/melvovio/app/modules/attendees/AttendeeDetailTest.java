/*
 * Exercises the attendee detail screen reached by tapping a person in the attendee list.
 * openDetail reuses the AttendeesTest helpers to open the module, wait for rows and click the
 * matching attendee, then builds the started activity. tap scans the direct children of the
 * detail's container, clicks the first whose click listener is an instance of the given class, and
 * returns the intent that click started. Tests assert on those intents, on sign-in state set
 * through UserSession.login, and on changes written straight to the local database between
 * openings.
 */
package com.melvovio.app.modules.attendees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.views.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Attendee detail (REQUEST_DETAIL from the attendee list): the person's fields and its actions. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeDetailTest extends AppTest {

    /** Opens the attendee list from the home menu and taps the attendee of that name. */
    static TCActivity openDetail(String name) throws InterruptedException {
        TCActivity list = AttendeesTest.openFromMenu("Attendees");
        // Called for its wait: it blocks until the list adapter has rows, so the loop below never
        // scans an empty list.
        AttendeesTest.rows(list);
        ListView view = list.getContentFragment().getView().findViewById(android.R.id.list);
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            // Matching compares the first name only; the performItemClick call queues a started
            // intent on the list activity.
            if (item instanceof Attendee && name.equals(((Attendee) item).getFirstName())) view.performItemClick(null, i, i);
        }
        // The detail is not launched by itself under Robolectric; the next started intent is taken
        // from the shadow and built into a new TCActivity.
        return AttendeesTest.open(shadowOf(list).getNextStartedActivity());
    }

    /** Taps the screen's cell whose listener is of that type (null: there is none); returns the intent it started. */
    static Intent tap(TCActivity screen, Class<?> listener) {
        ViewGroup container = screen.getContentFragment().getView().findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View cell = container.getChildAt(i);
            // Only direct children of the container are checked; a cell without a listener gives
            // null here, which isInstance rejects.
            if (listener.isInstance(shadowOf(cell).getOnClickListener())) {
                cell.performClick();
                // The shadow's next started activity is null if the click started none, so callers
                // can assert that an action is absent.
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        return null;
    }

    @Test
    public void showsThePersonAndItsActionsStartTheirIntents() throws InterruptedException {
        TCActivity screen = openDetail("Dirk");
        View root = screen.getContentFragment().getView();
        assertEquals("Dirk Wouters", ((TextView) root.findViewById(R.id.name)).getText().toString());
        assertEquals("Host, Melvovio", ((TextView) root.findViewById(R.id.sub)).getText().toString());
        ViewGroup container = root.findViewById(R.id.container);
        // The container's last cell is filled asynchronously; waiting on its text lets the taps
        // below run against the cells built up to that point.
        waitFor(() -> ((Cell) container.getChildAt(container.getChildCount() - 1)).textView.getText().toString()
                .equals("Eva Claes: Thanks for the warm welcome!"));

        assertEquals("mailto:dirk@melvovio.example", tap(screen, EmailClickListener.class).getDataString());
        assertEquals("tel:+3225550101", tap(screen, CallClickListener.class).getDataString());
        assertEquals("https://linkedin.example/dirk", tap(screen, LinkedInClickListener.class).getDataString());
        assertEquals("https://twitter.example/dirk", tap(screen, TwitterClickListener.class).getDataString());
        assertEquals("https://facebook.example/dirk", tap(screen, FacebookClickListener2.class).getDataString());
        // The add-contact cell must open the platform contacts insert screen with the full name
        // prefilled as an extra.
        Intent contact = tap(screen, AddContactClickListener2.class);
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Dirk Wouters", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        Intent notes = tap(screen, NotesClickListener.class);
        // Notes also open through TCActivity: the target screen is named in the clazz extra and
        // the person's id in typeid.
        assertEquals(Navigator.NOTES, notes.getStringExtra("clazz"));
        assertEquals("10001", notes.getStringExtra("typeid"));
    }

    /** The meetings cell (module 95) opens the meeting request with the person as its invitee. */
    @Test
    public void theMeetingsCellRequestsAMeetingWithThePerson() throws InterruptedException {
        // The cell with a LauncherClickListener starts a screen whose fragment class name must be
        // the meeting request screen, with one invitee counted.
        TCActivity request = AttendeesTest.open(tap(openDetail("Eva"), LauncherClickListener.class));
        assertEquals(Navigator.ADD_MEETING_REQUEST, request.getContentFragment().getClass().getName());
        assertEquals("1", ((TextView) request.findViewById(R.id.inviteescount)).getText().toString());
    }

    @Test
    public void signedOutTheMessageActionsOpenTheLogin() throws InterruptedException {
        TCActivity screen = openDetail("Dirk");
        // Signed out, both message cells must start the Login activity instead of their own
        // screens.
        assertEquals(Login.class.getName(), tap(screen, AttendeeClickListener.class).getComponent().getClassName());
        assertEquals(Login.class.getName(), tap(screen, HomeLoginClickListener.class).getComponent().getClassName());
    }

    @Test
    public void signedInSendMessageOpensTheMessageToThePersonButNotToMyself() throws InterruptedException {
        TCActivity mine = openDetail("Dirk");
        // login returns null on success here. The detail is then opened again so that it is built
        // with the new session.
        assertNull(UserSession.login(mine, "dirk@melvovio.example", "expo2026", false, false));
        mine = openDetail("Dirk");
        // On the signed-in person's own detail, neither the message cell nor the add-contact cell
        // starts anything, so tap returns null.
        assertNull(tap(mine, AttendeeClickListener.class));
        assertNull(tap(mine, AddContactClickListener2.class));

        // Messaging for attendee 10002 is switched on directly in the local table before that
        // detail is built, so its send-message cell must start the message screen for 10002.
        DatabaseHelper.getDatabase().execSQL("UPDATE attendees SET allowmessaging = '1' WHERE id = '10002'");
        Intent message = tap(openDetail("Eva"), AttendeeClickListener.class);
        assertEquals(Navigator.SEND_MESSAGE, message.getStringExtra("clazz"));
        assertEquals("10002", message.getStringExtra("attendeeid"));
    }

    @Test
    public void aDocumentOfTheAttendeeOpensOnceStorageMayBeRead() throws InterruptedException {
        // This first opening starts the app and waits for its data, so the tables exist before the
        // confbag row is inserted.
        openDetail("Eva");
        ContentValues document = new ContentValues();
        document.put("itemtable", "attendees");
        document.put("tableid", "10002");
        document.put("documentlink", "https://melvovio.example/eva.pdf");
        // A confbag row tied to table attendees and id 10002 is what gives that attendee's detail
        // a document cell.
        DatabaseHelper.insert("confbag", document);
        TCActivity screen = openDetail("Eva");

        // Without storage permission, the first tap asks for it. Robolectric records the request
        // as a started intent with this action, and the fragment keeps exactly one pending
        // request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(screen, DocumentLinkClickListener.class).getAction());
        assertEquals(1, ((AttendeeDetailFragment) screen.getContentFragment()).permissionRequests.size());
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once both storage permissions are granted, the same cell opens the document link
        // directly.
        assertEquals("https://melvovio.example/eva.pdf", tap(screen, DocumentLinkClickListener.class).getDataString());
    }
}
