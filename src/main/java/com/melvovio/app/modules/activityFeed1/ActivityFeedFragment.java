/*
 * Shows polls in a horizontal RecyclerView built in code. onCreateView creates the list and starts
 * a VotingDataLoader for the polls. refreshFeed reads the stored polls flagged showinactivityfeed,
 * in sortorder, and sets a new PollAdapter. onCreateView is overridden directly, so BaseFragment's
 * rootView stays unset here.
 */
package com.melvovio.app.modules.activityFeed1;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.voting.PollAdapter;
import com.melvovio.app.modules.voting.PollObject;
import com.melvovio.app.modules.voting.VotingDataLoader;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.List;

/** The activity feed (module 103): the live polls marked to show in the feed, loaded by {@link VotingDataLoader}. */
public class ActivityFeedFragment extends BaseFragment {

    private RecyclerView pollList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pollList = new RecyclerView(getActivity());
        pollList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        new VotingDataLoader(this).loadPolls();
        return pollList;
    }

    /** Shows the stored polls that go in the feed. */
    public void refreshFeed() {
        // Before onCreateView has run there is no list to fill, so the call does nothing.
        if (pollList == null) {
            return;
        }
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("Select * from votingpolls where showinactivityfeed = '1' order by sortorder", null);
        List<PollObject> polls = new PollObject().listFromCursor(cursor);
        // The rows are read into PollObjects before the cursor is closed.
        cursor.close();
        // A new adapter is set on each refresh; "103" is the feed's module id passed on to the
        // adapter.
        pollList.setAdapter(new PollAdapter(polls, getActivity(), getActivity(), "103", false));
    }
}
