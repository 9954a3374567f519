/*
 * Robolectric tests walk the polls module. openMenuEntry starts a BaseLauncher, clicks the menu
 * entry with the given title and returns the screen that click started. next turns each started
 * intent into a TCActivity that has been through setup, and holder lays out a RecyclerView by hand
 * so that view holders exist at the asserted positions. The tests answer both questions of an open
 * poll and count the server's answers, send a PollObject through a Parcel, and open the results
 * screen directly to check its pie chart.
 */
package com.melvovio.app.modules.voting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Polls (module 105): the list with each poll's state, answering a poll's questions, its results. */
@RunWith(RobolectricTestRunner.class)
public class VotingTest extends AppTest {

    private static TCActivity openMenuEntry(String title) throws InterruptedException {
        TCActivity launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        // The navigation menu fills only after setup, so the test waits for entries; closeAd runs
        // before the entry is clicked.
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        closeAd(launcher);
        AdapterView<?> menu = launcher.getNavigationMenu();
        // Every entry whose text equals the title is clicked. With no match nothing is clicked,
        // and next then hands back the launcher itself.
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(String.valueOf(menu.getItemAtPosition(i)))) menu.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        return next(launcher);
    }

    /**
     * When no activity was started, from is cast to TCActivity and returned; otherwise a new
     * TCActivity is built from the intent and brought through setup.
     */
    private static TCActivity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? (TCActivity) from : Robolectric.buildActivity(TCActivity.class, intent).setup().get();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // The list is measured and laid out by hand at 1000 x 10000 pixels, tall enough for the
        // early positions. Without that layout, findViewHolderForAdapterPosition has no holder to
        // return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void pollsListAnswerEachQuestionAndSeeTheResults() throws InterruptedException {
        TCActivity polls = openMenuEntry("Voting");
        RecyclerView list = polls.findViewById(R.id.recycle_view_polls);
        // In the server's data, position 0 is the open poll and position 1 the closed one.
        View open = holder(list, 0).itemView;
        View closed = holder(list, 1).itemView;
        assertEquals("Which talk did you like best?", ((TextView) open.findViewById(R.id.tv_poll_title)).getText().toString());
        assertEquals(View.VISIBLE, open.findViewById(R.id.button_vote_now_or_view_result).getVisibility());
        // the closed poll's state: its results (3 votes by others) can be seen
        assertEquals("3 " + com.melvovio.app.utils.localization.LocalizedText.getLocalized(com.melvovio.app.utils.LocalizationKeys.PARTICIPANTS_SUFFIX),
                ((TextView) closed.findViewById(R.id.tv_poll_participant_count)).getText().toString());

        open.findViewById(R.id.button_vote_now_or_view_result).performClick();
        TCActivity question = next(polls);
        RecyclerView options = question.findViewById(R.id.recycler_view_options);
        // Each question is awaited by its title before answering, so option 1 is clicked on the
        // intended question; the vote button then moves to the next one.
        for (String expected : new String[]{"Best talk", "Best speaker"}) {
            TextView text = question.findViewById(R.id.tv_poll_question);
            waitFor(() -> expected.equals(text.getText().toString()) && options.getAdapter() != null);
            holder(options, 1).itemView.performClick();
            question.findViewById(R.id.button_vote).performClick();
        }
        // after the last answer the results open (the poll shows them)
        waitFor(() -> shadowOf(question).getNextStartedActivity() != null || question.isFinishing());
        // Poll 5101 must have exactly two stored answers, one per question; they are then removed
        // to restore the server's rows.
        assertEquals(2, server.rows("votingpollanswers").stream().filter(a -> "5101".equals(a.optString("votingpollid"))).count());
        server.rows("votingpollanswers").removeIf(a -> "5101".equals(a.optString("votingpollid")));
    }

    @Test
    public void aPollHandedToItsScreenKeepsItsLauncherAndSettings() throws InterruptedException {
        TCActivity polls = openMenuEntry("Voting");
        holder(polls.findViewById(R.id.recycle_view_polls), 0).itemView.findViewById(R.id.button_vote_now_or_view_result).performClick();
        PollObject sent = shadowOf(polls).getNextStartedActivity().getParcelableExtra("poll");
        // The round trip is done by hand: the parcel's position is reset to 0 between writing and
        // reading, or createFromParcel would read from the end.
        android.os.Parcel parcel = android.os.Parcel.obtain(); // as the platform hands it to the other screen
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PollObject received = PollObject.CREATOR.createFromParcel(parcel);
        assertEquals("6020", received.getLauncherId());
        assertEquals("1", received.getShowInPollOverviewInApp());
        assertEquals(sent.getConfirmationText(), received.getConfirmationText());
    }

    @Test
    public void resultsShowTheVotesAndThePieChartOfTheServersCounts() throws InterruptedException {
        // The results screen gets a bare PollObject with only its id and chart type set, so the
        // question, votes and slices shown must come from the server.
        PollObject poll = new PollObject();
        poll.id = "5102";
        poll.chartType = "pie";
        Intent intent = new Intent();
        intent.putExtra("pollid", poll.id);
        intent.putExtra("poll", poll);
        TCActivity results = Robolectric.buildActivity(TCActivity.class, Navigator.intentFor(
                org.robolectric.RuntimeEnvironment.getApplication(), intent, Navigator.POLL_RESULT, "Results")).setup().get();
        TextView votes = results.findViewById(R.id.tv_poll_question_votes);
        // The vote count text appears only once the poll's data has loaded, so its "3 " prefix
        // marks the screen as filled.
        waitFor(() -> votes.getText().toString().startsWith("3 "));
        assertEquals("The pace was", ((TextView) results.findViewById(R.id.tv_poll_question)).getText().toString());
        PieChartView chart = results.findViewById(R.id.pie_chart_view);
        assertEquals(2, chart.getData().size());
        // With 3 votes, a first slice of 33.3 percent is one vote of three, and a second slice
        // angle of 240 degrees is two thirds of 360. The first slice's getIndex holds its colour.
        assertEquals(33.3f, chart.getData().get(0).getPercent(), 0.01f);
        assertEquals(android.graphics.Color.parseColor("#E53935"), chart.getData().get(0).getIndex());
        assertEquals(240f, chart.getData().get(1).getAngle(), 0.5f);
    }
}
