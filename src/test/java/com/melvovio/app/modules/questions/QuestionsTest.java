/*
 * Drives the question screen end to end through Robolectric, with a user written into the
 * "usersession" preferences by signIn. Each test opens a session or a speaker detail from the
 * menu, reaches the questions screen and sends text. It then polls lists until the sent question
 * shows up and checks the row the server recorded. The session test keeps its detail activity in a
 * field so that the @After method can wait for that activity's loaders after clearing the server's
 * question rows.
 */
package com.melvovio.app.modules.questions;

import static org.junit.Assert.assertEquals;
import static com.melvovio.app.modules.eventtimeline.SessionsTest.cell;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.utils.Attendee;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Asking a question (modules 61/102) about a session or a speaker, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest extends ModuleTest {

    private TCActivity detail;

    private static void signIn() {
        // commit() writes synchronously, so the user and login type are already stored when
        // openMenu builds screens that read the session.
        RuntimeEnvironment.getApplication().getSharedPreferences("usersession", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"id\": \"10001\", \"eventid\": \"3001\", \"firstname\": \"Dirk\", \"name\": \"Wouters\"}")
                .putString("logintype", "loginenabled").commit();
    }

    /** The questions asked here leave the server; the session detail's loads answer before the next test. */
    @After
    public void giveBackTheQuestions() throws InterruptedException {
        server.rows("question").clear();
        if (detail != null) waitFor(() -> !detail.getSupportLoaderManager().hasRunningLoaders());
    }

    /**
     * Walks every row of the questions list and returns true only when one row matches both title
     * and subtitle exactly; waitFor polls it until the sent question appears. Each row is cast to
     * Attendee.
     */
    private static boolean lists(View questions, String title, String subtitle) {
        ListView list = questions.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Attendee item = (Attendee) list.getItemAtPosition(i);
            if (title.equals(item.getTitle()) && subtitle.equals(item.getSubtitle())) return true;
        }
        return false;
    }

    @Test
    public void askAboutASessionFromItsDetailAndSeeItListed() throws Exception {
        signIn();
        // Position 1 of the sessions list is clicked; the trailing comment names the row the test
        // expects there.
        TCActivity sessions = openMenu("Sessions");
        ((ListView) sessions.getContentFragment().getView().findViewById(android.R.id.list)).performItemClick(null, 1, 1); // Opening keynote
        detail = next(sessions);
        // Runs the work posted to the main looper so the detail's cells exist before cell()
        // searches for the "Questions" entry.
        ShadowLooper.idleMainLooper();
        cell(detail.getContentFragment().getView(), "Questions").performClick();
        TCActivity host = next(detail);
        View questions = host.getContentFragment().getView();

        questions.findViewById(R.id.send).performClick(); // nothing typed: not sent
        assertEquals("Please type your question first", ShadowToast.getTextOfLatestToast());

        ((EditText) questions.findViewById(R.id.question)).setText("Will the slides be shared?");
        questions.findViewById(R.id.send).performClick();
        // The expected subtitle is the asker's first name and name from signIn's JSON, joined by a
        // space.
        waitFor(() -> lists(questions, "Will the slides be shared?", "Dirk Wouters"));
        // Exactly one server row means the rejected empty send added nothing; its ids must match
        // the opened session and the signed-in user's id.
        assertEquals(1, server.rows("question").size());
        JSONObject asked = server.rows("question").get(0);
        assertEquals("9001", asked.getString("question_sessionid"));
        assertEquals("10001", asked.getString("question_registrantid"));
    }

    @Test
    public void askAboutASpeakerAnonymously() throws Exception {
        signIn();
        TCActivity speakers = openMenu("Speakers");
        ((ListView) speakers.getContentFragment().getView().findViewById(android.R.id.list)).performItemClick(null, 3, 3); // Dana Willems
        TCActivity speaker = next(speakers);
        ShadowLooper.idleMainLooper();
        speaker.getContentFragment().getView().findViewById(R.id.askquestion).performClick();
        View questions = next(speaker).getContentFragment().getView();

        // Anonymous is ticked before sending, so the list shows an empty subtitle and the server
        // row carries "1" with an empty asker name.
        questions.findViewById(R.id.anonymous).performClick();
        ((EditText) questions.findViewById(R.id.question)).setText("How do you prepare a day?");
        questions.findViewById(R.id.send).performClick();
        waitFor(() -> lists(questions, "How do you prepare a day?", ""));
        JSONObject asked = server.rows("question").get(0);
        assertEquals("7004", asked.getString("question_speakerid"));
        assertEquals("1", asked.getString("question_anonymous"));
        assertTrue(asked.getString("question_askedbyname").isEmpty());
    }
}
