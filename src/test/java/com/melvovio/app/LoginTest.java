/*
 * Signs in through the Login activity's own form, and the server's registrant login decides the
 * outcome. signIn fills the two fields, taps the button and idles the main looper until the
 * activity finishes or a message appears. The tests check a successful sign-in, a registrant
 * refresh that follows it, and the server's message on a refusal.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** Signing in: the backend's registrant/login (the stand-in server) decides; its message shows on a refusal. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    /**
     * Returns the activity whatever happened, and the caller checks the outcome. After 100 rounds
     * of 20 ms the loop stops without failing.
     */
    private Login signIn(String email, String password) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Ends early once the activity finishes (success) or the message field has text (refusal).
        for (int i = 0; i < 100 && !login.isFinishing() && ((TextView) login.findViewById(R.id.message)).length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return login;
    }

    @Test
    public void signingInContinues() throws InterruptedException {
        Login login = signIn("dirk@melvovio.example", "expo2026");
        assertTrue(login.isFinishing());
        // Success finishes with RESULT_OK and stores the user's id 10001 in the session.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("10001", UserSession.getUserId(login));
    }

    @Test
    public void signingInBringsTheEventsRegistrantsUpToDate() throws Exception {
        Robolectric.buildActivity(BaseLauncher.class).setup();
        // Loading the event downloads its registrants; 10003 being present shows that download is
        // done.
        waitFor(() -> DatabaseHelper.countWhere("registrant", "id", "10003") > 0); // downloaded once the event is loaded
        // The registrant is added only after that download, and upsert hands back the stored row
        // with the id it got.
        JSONObject newcomer = server.upsert("registrant", new JSONObject()
                .put("eventid", "3001").put("firstname", "Nora").put("name", "Peeters").put("timestampupdated", "9").put("isdeleted", "0"));
        try {
            assertTrue(signIn("dirk@melvovio.example", "expo2026").isFinishing());
            // Only the sign-in can have brought the newcomer into the database.
            waitFor(() -> DatabaseHelper.countWhere("registrant", "id", newcomer.optString("id")) > 0);
        } finally {
            // The shared server drops the newcomer even when an assertion fails.
            server.rows("registrant").remove(newcomer);
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws InterruptedException {
        Login login = signIn("dirk@melvovio.example", "wrong");
        // The message text is the server's own reply, and the session stays logged out.
        assertEquals("Incorrect login", ((TextView) login.findViewById(R.id.message)).getText().toString());
        assertTrue(!UserSession.isLoggedIn(login));
    }
}
