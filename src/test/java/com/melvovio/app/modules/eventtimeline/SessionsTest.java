/*
 * Exercises the sessions module: the list by day tab and search, the timeline by room, and the
 * session detail's agenda, registration, poll, speaker, question, calendar, rating, document,
 * notes and check-in actions. Tests that need a user call signIn, which writes a session into
 * preferences instead of logging in. openSession builds the launcher, waits for the session's
 * local row, opens the detail and stores it in detail, so the @After method can wait for its
 * loaders. Tests that add server rows remove them again, so every test starts from the same server
 * data.
 */
package com.melvovio.app.modules.eventtimeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dabpumps.d_events.R;
import com.google.android.material.tabs.TabLayout;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.views.Cell;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sessions (module 10), the timeline and the session detail, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest extends ModuleTest {

    /**
     * Skips the login flow by writing the user JSON and login type into the "usersession"
     * preferences; it must run before the launcher reads the session, and commit makes the write
     * synchronous.
     */
    static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("usersession", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"id\": \"10001\", \"eventid\": \"3001\", \"firstname\": \"Dirk\", \"name\": \"Wouters\", \"scancode\": \"REG10001\"}")
                .putString("logintype", "loginenabled").commit();
    }

    private TCActivity detail;

    /** The detail's loads (registration state) answer before the next test's database is there. */
    @org.junit.After
    public void waitForTheDetailsLoads() throws InterruptedException {
        if (detail != null) waitFor(() -> !detail.getSupportLoaderManager().hasRunningLoaders());
    }

    private TCActivity openSession(String id, boolean fromAgenda) throws InterruptedException {
        launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        // The detail reads its session from the local database, so the wait requires both the
        // filled menu and the session's row before opening.
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0 && DatabaseHelper.findFirst("sessions", "id", id).has("id"));
        closeAd(launcher);
        // isFromAgenda picks the registration layout: with true the tests look for
        // session_register_button, with false for the _prev variants.
        Navigator.open(launcher, new Intent().putExtra("id", id).putExtra("isFromAgenda", fromAgenda), Navigator.SESSION_DETAIL, "Session");
        TCActivity host = next(launcher);
        // Runs the work posted while the detail was created, so its views hold their data before
        // the test reads them.
        ShadowLooper.idleMainLooper();
        detail = host;
        return host;
    }

    /**
     * Assumes the view with that id is a TextView; any other view type throws ClassCastException,
     * and a missing view throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionDetailShowsItsFieldsAndAddsToAndRemovesFromMyAgenda() throws Exception {
        signIn();
        // A copy of the rows is taken now, because the list itself changes when the session leaves
        // the agenda; the copy is put back at the end.
        List<JSONObject> program = new ArrayList<>(server.rows("persprog")); // removing 9002 takes it from my program
        TCActivity host = openSession("9002", true);
        View view = host.getContentFragment().getView();
        assertEquals("Data in the hall", text(view, R.id.name));
        assertEquals("10/12/2026", text(view, R.id.date));
        assertEquals("10:30 - 11:30", text(view, R.id.time));

        // The first click adds the session; the wait needs all three effects: one server
        // registration, one local myagenda row, and the button's description turned to the
        // localized remove label.
        view.findViewById(R.id.iv_agenda).performClick();
        waitFor(() -> server.rows("agendaregistrations").size() == 1 && DatabaseHelper.countWhere("myagenda", "sessionid", "9002") == 1
                && com.melvovio.app.utils.localization.LocalizedText.getLocalized("general_label_remove_agenda").equals(String.valueOf(view.findViewById(R.id.iv_agenda).getContentDescription())));
        assertEquals("10001", server.rows("agendaregistrations").get(0).getString("registrantid"));

        view.findViewById(R.id.iv_agenda).performClick();
        // The second click asks for confirmation; button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> server.rows("agendaregistrations").isEmpty() && DatabaseHelper.countWhere("myagenda", "sessionid", "9002") == 0
                && !host.getSupportLoaderManager().hasRunningLoaders()); // my agenda's reload done before the next test
        server.rows("persprog").clear();
        server.rows("persprog").addAll(program);
    }

    @Test
    public void registeringForAFullSessionShowsTheServersErrorThenRegistersOnceThereIsRoom() throws Exception {
        signIn();
        // Another registrant's registration takes the seat, so the first attempt gets the server's
        // capacity error; the returned row is kept in other so it can be removed later.
        JSONObject other = server.upsert("agendaregistrations", new JSONObject().put("eventid", "3001").put("registrantid", "10002").put("sessionid", "9004"));
        TCActivity host = openSession("9004", false);
        View register = host.getContentFragment().getView().findViewById(R.id.session_register_button_prev);
        assertEquals(View.VISIBLE, host.findViewById(R.id.session_registration_container_prev).getVisibility());

        register.performClick();
        // A ProgressDialog is shown first, so the wait ignores it and stops only when a showing
        // dialog has a message view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) // the registration's progress shows first
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals("This session has reached its maximum capacity",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Removing the same row object that upsert returned frees the seat, so the second click
        // succeeds.
        server.rows("agendaregistrations").remove(other);
        register.performClick();
        waitFor(() -> DatabaseHelper.countWhere("myagenda", "sessionid", "9004") == 1 && host.isFinishing()); // registered, it closes
        assertEquals("10001", server.rows("agendaregistrations").get(0).getString("registrantid"));
        // Reopening the detail checks that the saved registration drives which button is shown.
        Navigator.open(launcher, new Intent().putExtra("id", "9004"), Navigator.SESSION_DETAIL, "Session"); // reopened, it says "registered"
        View reopened = next(launcher).getContentFragment().getView();
        assertEquals(View.GONE, reopened.findViewById(R.id.session_register_button_prev).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.session_unregister_button_prev).getVisibility());
        // This registration also added a persprog row for 9004, so that row is removed along with
        // the registrations.
        server.rows("agendaregistrations").clear();
        server.rows("persprog").removeIf(row -> row.optString("sessionid").equals("9004"));
    }

    /** Opened from an agenda context, a session that needs registration shows its register button and registers. */
    @Test
    public void fromAnAgendaContextASessionNeedingRegistrationRegisters() throws Exception {
        signIn();
        View view = openSession("9004", true).getContentFragment().getView();
        View register = view.findViewById(R.id.session_register_button);
        assertEquals(View.VISIBLE, register.getVisibility());
        register.performClick();
        // Waits for the unregister button and for idle loaders, so no load is still running when
        // the cleanup below clears the rows.
        waitFor(() -> view.findViewById(R.id.session_unregister_button).getVisibility() == View.VISIBLE
                && !detail.getSupportLoaderManager().hasRunningLoaders());
        assertEquals("9004", server.rows("agendaregistrations").get(0).getString("sessionid"));
        server.rows("agendaregistrations").clear();
        server.rows("persprog").removeIf(row -> row.optString("sessionid").equals("9004"));
    }

    /**
     * Items that are Attendee give their title, and any other item gives String.valueOf, which is
     * how the day headers such as "Day 1" appear in the list.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            titles.add(item instanceof Attendee ? ((Attendee) item).getTitle() : String.valueOf(item));
        }
        return titles;
    }

    @Test
    public void sessionsByDayAndTrackWithSearchOpenTheirDetail() throws Exception {
        TCActivity sessions = openMenu("Sessions");
        View root = sessions.getContentFragment().getView();
        ListView list = root.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Day 1", "Opening keynote", "Data in the hall"), titles(list));

        TabLayout days = root.findViewById(R.id.tabs);
        assertEquals(2, days.getTabCount());
        // Selecting the second tab refills the same ListView, so list is read again without
        // looking it up anew.
        days.selectTab(days.getTabAt(1));
        assertEquals(Arrays.asList("Day 2", "Building event apps", "Closing panel"), titles(list));

        ((EditText) root.findViewById(R.id.search)).setText("panel");
        assertEquals(Arrays.asList("Day 2", "Closing panel"), titles(list));
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(sessions).getNextStartedActivity();
        assertEquals(Navigator.SESSION_DETAIL, detail.getStringExtra("clazz"));
        assertEquals("9004", detail.getStringExtra("id"));
    }

    @Test
    public void timelineShowsTheDaysSessionsByRoomAndOpensTheirDetail() throws Exception {
        launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        ContentValues timeline = new ContentValues();
        timeline.put("displaytype", "timeline");
        // Sets the launcher row 6003 to display type "timeline" before Sessions opens; the test
        // then expects a room pager instead of a list.
        DatabaseHelper.updateWhere("launchers", timeline, "id = '6003'");
        TCActivity sessions = openMenu("Sessions");
        ShadowLooper.idleMainLooper();
        ViewPager rooms = sessions.findViewById(R.id.viewpager);
        assertEquals(2, rooms.getAdapter().getCount());
        // instantiateItem builds page 1, the second room, directly without swiping; the session's
        // view is the first child of its content.
        View hall = (View) rooms.getAdapter().instantiateItem(rooms, 1);
        assertEquals("Hall 2", ((TextView) hall.findViewById(R.id.location)).getText().toString());
        View session = ((ViewGroup) hall.findViewById(R.id.content)).getChildAt(0);
        assertEquals("Data in the hall", ((TextView) session.findViewById(R.id.title)).getText().toString());
        session.performClick();
        Intent detail = shadowOf(sessions).getNextStartedActivity();
        assertEquals(Navigator.SESSION_DETAIL, detail.getStringExtra("clazz"));
        assertEquals("9002", detail.getStringExtra("id"));
    }

    /** The action cell whose title is that text. */
    public static View cell(View view, String text) {
        // Depth-first search in child order: on a TextView with exactly that text it returns the
        // view two levels up, taken as the cell. It returns null when nothing matches, so callers
        // that click the result would then throw.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (View) view.getParent().getParent();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reports the next start.
     * With no start it returns the latest toast text; otherwise it returns the intent's action if
     * set (the calendar insert), or else its "clazz" extra.
     */
    private static String opened(TCActivity host) {
        Intent next = shadowOf(host).getNextStartedActivity();
        if (next == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast(); // a screen not in the build says so
        return next.getAction() != null ? next.getAction() : next.getStringExtra("clazz");
    }

    @Test
    public void sessionDetailShowsItsPollAndOpensSpeakersQuestionsAndCalendar() throws Exception {
        signIn();
        TCActivity host = openSession("9002", false);
        View view = host.getContentFragment().getView();
        cell(view, "Clara Maes").performClick();
        assertEquals(Navigator.SPEAKER_DETAIL, opened(host));
        cell(view, "Questions").performClick();
        String questions = opened(host);
        // Either the question screen opens or the toast names the fragment; the value is also the
        // assertion's message.
        assertTrue(questions, Navigator.ASK_QUESTION.equals(questions) || "Not in the build yet: QuestionsFragment".equals(questions));
        cell(view, "Add to calendar").performClick();
        assertEquals(Intent.ACTION_INSERT, opened(host));

        // Opening a second session reassigns detail, so the @After method waits only on this one.
        host = openSession("9001", false);
        view = host.getContentFragment().getView();
        assertEquals("Keynote: how was the pace?", text(view, R.id.tv_poll_title)); // the session's poll
        // A session with two speakers gets one cell whose title joins both names; clicking it
        // opens a list instead of a speaker detail.
        cell(view, "Ann Peeters, Dana Willems").performClick(); // two speakers: their list
        assertEquals(Arrays.asList("Ann Peeters", "Dana Willems"), titles(next(host).findViewById(android.R.id.list)));
    }

    /** The session's Rating cell opens the rating screen (the sample's Rating launcher is native) for the session. */
    @Test
    public void theRatingCellOpensTheSessionsRating() throws Exception {
        signIn();
        TCActivity host = openSession("9002", false);
        cell(host.getContentFragment().getView(), "Rating").performClick();
        TCActivity rating = next(host);
        ListView sessions = rating.getContentFragment().getView().findViewById(android.R.id.list);
        assertEquals("Data in the hall", ((Attendee) sessions.getItemAtPosition(0)).getTitle());
        sessions.performItemClick(null, 0, 0);
        assertEquals("9002", shadowOf(rating).getNextStartedActivity().getStringExtra("KEY_ID"));
    }

    @Test
    public void sessionDetailOpensItsDocument() throws Exception {
        signIn();
        // The document row is added before the detail opens and removed right after, so only this
        // detail load sees it.
        JSONObject document = server.upsert("confbag", new JSONObject().put("id", "16101").put("eventid", "3001").put("itemtable", "session").put("tableid", "9002").put("documentlink", "https://melvovio.example/slides.pdf"));
        TCActivity host = openSession("9002", false);
        server.rows("confbag").remove(document);
        // Storage permissions are granted before the click; the test then expects an ACTION_VIEW
        // intent for the link itself.
        shadowOf(host.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cell(host.getContentFragment().getView(), "https://melvovio.example/slides.pdf").performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://melvovio.example/slides.pdf", opened.getDataString());
    }

    @Test
    public void sessionDetailOpensTheSessionsNotes() throws Exception {
        signIn();
        TCActivity host = openSession("9002", false);
        cell(host.getContentFragment().getView(), "Notes").performClick(); // the notes cell is titled by module 35, the Notes launcher
        Intent notes = shadowOf(host).getNextStartedActivity();
        assertEquals(Navigator.NOTES, notes.getStringExtra("clazz"));
        assertEquals("sessions", notes.getStringExtra("type"));
        assertEquals("9002", notes.getStringExtra("typeid"));
    }

    @Test
    public void sessionDetailsCheckinCellChecksInToTheSession() throws Exception {
        signIn();
        TCActivity host = openSession("9002", false);
        // Cast to Cell so the wait below can read its titleView.
        Cell checkin = (Cell) cell(host.getContentFragment().getView(), "Check in");
        checkin.performClick();
        // The title changing to "Check out" and the cell being enabled again show that the
        // check-in request has finished.
        waitFor(() -> checkin.titleView.getText().toString().equals("Check out") && checkin.isEnabled());
        // The last checkins row is the one just sent; it is removed before the asserts so later
        // tests do not see it.
        JSONObject sent = server.rows("checkins").get(server.rows("checkins").size() - 1);
        server.rows("checkins").remove(sent);
        assertEquals("REG10001", sent.getString("scancode"));
        assertEquals("9002", sent.getString("parentid"));
        assertEquals("checkin", sent.getString("action"));
    }
}
