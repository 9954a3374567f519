/*
 * Opens the leaderboard from ModuleTest's menu after storing a session user, and waits until the
 * list has an adapter. One test checks the top entries, the rows loaded around the user's
 * position, and paging when the list is dragged to its end. Another opens the info screen and the
 * user detail; a third builds the detail for an unknown id.
 */
package com.melvovio.app.modules.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The leaderboard (module 104) from the app's menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest extends ModuleTest {

    private LeaderboardFragment openLeaderboard() throws Exception {
        // The session user is stored before the menu click, so the fragment loads for user 10001
        // in event 3001.
        RuntimeEnvironment.getApplication().getSharedPreferences("usersession", Context.MODE_PRIVATE).edit()
                .putString("user", new JSONObject().put("id", "10001").put("eventid", "3001").toString()).commit();
        openMenu("Leaderboard");
        // Waits for both the fragment and the list's adapter, since the adapter is set only after
        // the data has loaded.
        waitFor(() -> launcher.getContentFragment() instanceof LeaderboardFragment
                && ((RecyclerView) launcher.getContentFragment().getView().findViewById(R.id.rv_leader)).getAdapter() != null);
        return (LeaderboardFragment) launcher.getContentFragment();
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    private static String text(LeaderboardFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void ranksUsersAroundMeAndScrollingLoadsMore() throws Exception {
        LeaderboardFragment fragment = openLeaderboard();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_leader);
        assertEquals("Player1 Test", text(fragment, R.id.tv_name1));
        assertTrue(text(fragment, R.id.tv_point1).startsWith("1000"));
        assertEquals("Player3 Test", text(fragment, R.id.tv_name3));
        // the rows around my position 15: 5 .. 25, mine among them
        assertEquals(21, list.getAdapter().getItemCount());
        DbRow mine = DatabaseHelper.findFirst("LeaderBoard", "RegistrantId", "10001");
        assertEquals("15", mine.get("Position"));

        // dragging to the end of the list asks for the rows past the last one
        Field field = RecyclerView.class.getDeclaredField("mScrollListeners");
        // The private scroll listener list is read by reflection so its first listener can be
        // called directly.
        field.setAccessible(true);
        RecyclerView.OnScrollListener scroll = ((List<RecyclerView.OnScrollListener>) field.get(list)).get(0);
        // 21 rows have indices 0 to 20, so this scrolls to the last row; idling lets the list lay
        // it out.
        list.scrollToPosition(20);
        ShadowLooper.idleMainLooper();
        // Calls the listener as a drag followed by a 100-pixel downward scroll.
        scroll.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
        scroll.onScrolled(list, 0, 100);
        // After the load the test expects the adapter to hold five rows and the stored board to
        // place registrant 20029 at position 30.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("30", DatabaseHelper.findFirst("LeaderBoard", "RegistrantId", "20029").get("Position"));
    }

    @Test
    public void infoAndUserDetail() throws Exception {
        LeaderboardFragment fragment = openLeaderboard();
        // Options item 77 must start the info screen as the launcher's next activity.
        fragment.onOptionsItemSelected(new RoboMenuItem(77));
        TCActivity info = next(launcher);
        assertTrue(info.getContentFragment() instanceof LeaderboardInfoFragment);

        // a tap on a user opens the attendee detail
        fragment.getView().findViewById(R.id.tv_profile_initial1).performClick();
        Intent tapped = shadowOf(launcher).getNextStartedActivity();
        // Accepts either the started route or, when no activity was started, a toast that names
        // the detail fragment.
        String opened = tapped != null ? tapped.getStringExtra("clazz") : ShadowToast.getTextOfLatestToast();
        assertTrue(opened, opened.equals(Navigator.ATTENDEE_DETAIL) || opened.contains("AttendeeDetailFragment"));

        // the user's detail, fetched from the server
        Intent intent = Navigator.intentFor(launcher, new Intent().putExtra("id", "10002"), UserDetailFragment.class.getName(), "Eva");
        TCActivity detail = Robolectric.buildActivity(TCActivity.class, intent).setup().get();
        // The details view turns visible only once the fetch has filled it.
        waitFor(() -> detail.findViewById(R.id.view_details).getVisibility() == android.view.View.VISIBLE);
        assertEquals("Eva Claes", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_detail)).getText().toString().endsWith("Gentech"));
    }

    @Test
    public void anUnknownUserLeavesTheDetail() throws Exception {
        openLeaderboard();
        Intent intent = Navigator.intentFor(launcher, new Intent().putExtra("id", "99999"), UserDetailFragment.class.getName(), "?");
        TCActivity detail = Robolectric.buildActivity(TCActivity.class, intent).setup().get();
        // An id the server does not know makes the detail screen finish itself.
        waitFor(() -> detail.isFinishing());
    }
}
