/*
 * Exercises meeting requests: filling the request form, sending an incomplete one, declining with
 * a comment, and calling the respond API directly. start builds a launcher and stores a session
 * user. open launches a route for result through Navigator and hosts the started intent in a
 * TCActivity. The server's meetingrequests rows are shared across tests, so the sample meeting is
 * copied before each test and restored after it. meeting finds a row by name, and status reads one
 * participant's meetingstatus.
 */
package com.melvovio.app.modules.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.invites.api.MeetingRequestApi;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Meeting requests: request one with an invitee, date and time; accept or decline one. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRequestTest extends AppTest {

    /**
     * Null until start; JUnit makes a new instance per test, so each test starts its own launcher.
     */
    private BaseLauncher launcher;

    /** Starts the app signed in as registrant 10001. */
    private void start() throws Exception {
        launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        // The session is written only after the menu has loaded, and commit stores it before the
        // next screen reads it.
        launcher.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"id\":\"10001\",\"firstname\":\"Dirk\",\"name\":\"Wouters\"}").commit();
    }

    /** Starts the app (unless started) and opens the route. */
    private TCActivity open(String route, Intent intent) throws Exception {
        // Tests that already called start reuse that launcher instead of building a second one.
        if (launcher == null) start();
        Navigator.openForResult(launcher, intent, route, "Meeting", 1);
        // Robolectric only records the started intent, so it is built into a new host activity
        // here.
        return Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivityForResult().intent).setup().get();
    }

    private String shipped;

    @Before
    public void keepTheSampleMeeting() throws Exception {
        // Kept as JSON text, so later edits to the row object do not change the copy; throws if no
        // meeting has that name.
        shipped = meeting("Pump demo").toString();
    }

    /** The sample meeting as shipped, without the meetings the tests made. */
    @After
    public void giveBackTheMeetings() throws Exception {
        // Drops every row but id 7001, then the upsert writes the saved text over whatever the
        // test changed in it.
        server.rows("meetingrequests").removeIf(meeting -> !"7001".equals(meeting.optString("id")));
        server.upsert("meetingrequests", new JSONObject(shipped));
    }

    private JSONObject meeting(String name) throws Exception {
        // First row with the name, or null, on which callers' getJSONArray would throw.
        for (JSONObject meeting : server.rows("meetingrequests")) if (name.equals(meeting.optString("name"))) return meeting;
        return null;
    }

    private static String status(JSONObject meeting, String attendeeId) throws Exception {
        JSONArray participants = meeting.getJSONArray("participants");
        for (int i = 0; i < participants.length(); i++) {
            // Null when the attendee is not among the participants.
            if (attendeeId.equals(participants.getJSONObject(i).getString("attendeeid"))) return participants.getJSONObject(i).getString("meetingstatus");
        }
        return null;
    }

    @Test
    public void requestAMeetingWithAnInviteeDateAndTime() throws Exception {
        TCActivity form = open(Navigator.ADD_MEETING_REQUEST, new Intent().putExtra("eventid", "3001"));
        ((EditText) form.findViewById(R.id.title)).setText("Coffee");
        ((EditText) form.findViewById(R.id.location)).setText("Lounge");

        form.findViewById(R.id.invitees).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        TCActivity invitees = Robolectric.buildActivity(TCActivity.class, pick).setup().get();
        ((SearchView) invitees.findViewById(R.id.search)).setQuery("eva", true);
        ListView list = invitees.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 1);
        list.setItemChecked(0, true);
        // Clicking menu item 18988 sets the invitee screen's result. The result is handed back to
        // the form by hand, against the original pick intent.
        shadowOf(invitees).clickMenuItem(18988);
        shadowOf(form).receiveResult(pick, shadowOf(invitees).getResultCode(), shadowOf(invitees).getResultIntent());
        assertEquals("1", ((TextView) form.findViewById(R.id.inviteescount)).getText().toString());

        // Confirming the date dialog opens a time dialog. The looper is idled after each click so
        // the next dialog exists before getLatestDialog is called.
        form.findViewById(R.id.end).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is one day after the current clock rather than a fixed day.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(11, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Clicking menu item 18987 must show the request-sent toast; the toast appears
        // asynchronously, hence the wait.
        shadowOf(form).clickMenuItem(18987);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(LocalizedText.getLocalized("meetingrequest_alert_message_request_send"), ShadowToast.getTextOfLatestToast());
        JSONObject meeting = meeting("Coffee");
        assertEquals("Lounge", meeting.getString("location"));
        // The stored end time is the picked day followed by 11:30:00.
        assertTrue(meeting.getString("endtime").endsWith(" 11:30:00"));
        // The new invitee starts as awaiting response, and the form finishes after sending.
        assertEquals("awaiting response", status(meeting, "10002"));
        waitFor(form::isFinishing);
    }

    @Test
    public void anIncompleteRequestIsNotSent() throws Exception {
        // The row count before is kept to prove that nothing was added.
        int meetings = server.rows("meetingrequests").size();
        TCActivity form = open(Navigator.ADD_MEETING_REQUEST, new Intent().putExtra("eventid", "3001"));
        ((EditText) form.findViewById(R.id.title)).setText("No invitees");
        ((EditText) form.findViewById(R.id.location)).setText("Lounge");
        // The toast is read at once without waiting, so the incomplete-form check is expected to
        // run synchronously.
        shadowOf(form).clickMenuItem(18987);
        assertEquals(LocalizedText.getLocalized("meetingrequest_alert_message_complete_form"), ShadowToast.getTextOfLatestToast());
        assertEquals(meetings, server.rows("meetingrequests").size());
    }

    @Test
    public void declineAMeetingWithAReason() throws Exception {
        start();
        // Seeds local persprog rows for session 7001: attendee 10002 as owner and 10001, the
        // signed-in user, as invitee, both awaiting response.
        for (String[] participant : new String[][] { { "10002", "owner" }, { "10001", "invitee" } }) {
            ContentValues values = new ContentValues();
            values.put("sessionid", "7001");
            values.put("attendeeid", participant[0]);
            values.put("meetingrole", participant[1]);
            values.put("meetingstatus", "awaiting response");
            DatabaseHelper.insertRow("persprog", values);
        }
        TCActivity decline = open(Navigator.REQUEST_DECLINE, new Intent().putExtra("id", "7001"));
        // The intro must name the owner taken from the seeded rows.
        assertTrue(((TextView) decline.findViewById(R.id.declinemeetingintro)).getText().toString().contains("Eva Claes"));
        ((EditText) decline.findViewById(R.id.edComment)).setText("I am at the other hall");
        decline.findViewById(R.id.decline).performClick();
        waitFor(decline::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(decline).getResultCode());
        assertEquals("declined", status(meeting("Pump demo"), "10001"));
        // Declining changes both the server participant and the local persprog row. The column
        // argument carries an extra attendee condition in front of sessionid.
        assertEquals("declined", DatabaseHelper.findFirst("persprog", "attendeeid = '10001' AND sessionid", "7001").get("meetingstatus"));
    }

    /** Accepting is called from the session screen: the server's answer reaches the listener. */
    @Test
    public void acceptingChangesTheServerStateAndAnUnknownMeetingReportsTheError() throws Exception {
        // Adds meeting 7002 with the signed-in user awaiting response.
        server.upsert("meetingrequests", new JSONObject().put("id", "7002").put("eventid", "3001").put("name", "Lunch")
                .put("participants", new JSONArray().put(new JSONObject().put("attendeeid", "10001").put("meetingstatus", "awaiting response"))));
        // The screen only serves as the activity passed to the API.
        TCActivity screen = open(Navigator.ADD_MEETING_REQUEST, new Intent().putExtra("eventid", "3001"));
        // Slot 0 holds the outcome for 7002 and slot 1 the outcome for 9999; a listener writes ok
        // or the error text.
        String[] answers = new String[2];
        MeetingRequestApi.respondToMeeting(screen, new MeetingRequestApi.MeetingRequestRequestListener() {
            @Override
            public void onSuccess() {
                answers[0] = "ok";
            }

            @Override
            public void onError(String error) {
                answers[0] = error;
            }
        }, "7002", true);
        MeetingRequestApi.respondToMeeting(screen, new MeetingRequestApi.MeetingRequestRequestListener() {
            @Override
            public void onSuccess() {
                answers[1] = "ok";
            }

            @Override
            public void onError(String error) {
                answers[1] = error;
            }
        }, "9999", true);
        // Both answers are awaited together, so the test does not rely on which one arrives first.
        waitFor(() -> answers[0] != null && answers[1] != null);
        assertEquals("ok", answers[0]);
        assertEquals("confirmed", status(meeting("Lunch"), "10001"));
        assertEquals("Meeting not found", answers[1]);
    }
}
