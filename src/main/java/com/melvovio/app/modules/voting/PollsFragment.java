/*
 * Shows published polls in a RecyclerView with pull-to-refresh. onCreate reads the event id,
 * onCreateView binds the views and starts a load with the loading bar, and onResume loads again
 * without it; each load goes through a new VotingDataLoader. Results arrive in onLoadFinished,
 * which handles only loader id 200001: it hides the loading and refresh indicators, drops
 * unpublished polls, and either feeds an adapter kept across loads or shows the no-content view.
 * onStop shuts down the adapter's refresh and timer and discards it, so the next successful load
 * builds a fresh one.
 */
package com.melvovio.app.modules.voting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dabpumps.d_events.R;
import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.ErrorMessages;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.network.AsyncInputLoader;
import com.melvovio.app.utils.network.AsyncInputOperations;

import java.util.ArrayList;
import java.util.List;

public class PollsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object> {

    private RecyclerView recyclerView;

    private PollAdapter pollsAdapter;
    private List<PollObject> polls = new ArrayList<>();
    private String eventId;
    private ProgressBar loadingBar;
    private TextView emptyText;
    SwipeRefreshLayout swipeRefresh;

    private LinearLayout noContentView;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_polls, container, false);
        // Views must be bound first, since the load started next shows the loading bar and the
        // refresh listener is set on the bound layout.
        bindViews();
        setupSwipeRefresh();

        return rootView;
    }

    private void setupSwipeRefresh() {
        // Because onResume follows, the first display triggers two loads, and only this one shows
        // the bar.
        loadPolls(true);
        swipeRefresh.setOnRefreshListener(new PollsRefreshListener(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null until a non-empty load creates it, and again after a previous onStop, hence the
        // check.
        if (pollsAdapter != null) {
            pollsAdapter.cancelRefresh();
            pollsAdapter.stopTimer();
        }
        pollsAdapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        rootView = null;
        loadingBar = null;
        emptyText = null;
        swipeRefresh = null;
        eventId = null;
        rootLayout = null;
        noContentView = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        final Bundle arguments = getArguments();

        // When the fragment is launched with a "launcherid" argument, that id is tracked on every
        // resume.
        if (arguments != null && arguments.containsKey("launcherid")) {
            Tracker.Events.trackEvent("launcher", getArguments().getString("launcherid", null));
        }
        loadPolls(false);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Without args the loader gets a null input.
        AsyncInputOperations input = null;
        if (args != null) {
            input = args.getParcelable("votingRequestObject");
        }
        VotingDataLoader loader = new VotingDataLoader(this);
        Loader<Object> pollLoader = new AsyncInputLoader<>(getActivity(), loader, input);
        return pollLoader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Other loader ids are ignored entirely, leaving the indicators as they are.
        if (loader.getId() == 200001) {
            loadingBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            if (data != null) {
                VotingResponseObject response = (VotingResponseObject) data;
                // A response with an error or no status shows the generic error; a status other
                // than "200" or "dbsuccess" leaves the list unchanged with no message.
                if (response != null && (response.getError() == null && response.getStatus() != null)) {
                    if (response.getStatus().equalsIgnoreCase("200") || response.getStatus().equalsIgnoreCase("dbsuccess")) {
                        // Unpublished polls are later removed from the list returned by getPolls()
                        // itself.
                        polls = response.getPolls();
                        if (polls.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noContentView.setVisibility(View.GONE);
                            // Iterating a copy lets remove() change polls without a
                            // ConcurrentModificationException; e.g. published values "1", "0", "1"
                            // leave two polls.
                            List<PollObject> pollReference = new ArrayList<>();
                            pollReference.addAll(polls);
                            for (PollObject pollObject : pollReference) {
                                if (pollObject.getPublished().equalsIgnoreCase("0")) {
                                    polls.remove(pollObject);
                                }
                            }
                            // An existing adapter is updated with the new list; otherwise one is
                            // created with the same "105" code used for screen tracking.
                            if (pollsAdapter != null) {
                                pollsAdapter.setPolls(polls);

                            } else {
                                pollsAdapter = new PollAdapter(polls, getActivity(), getActivity(), "105", false);
                                recyclerView.setAdapter(pollsAdapter);
                            }

                        } else if (polls.size() == 0) {
                            recyclerView.setVisibility(View.INVISIBLE);
                            noContentView.setVisibility(View.VISIBLE);
                            // Pull-to-refresh is turned off while the no-content view is shown.
                            swipeRefresh.setEnabled(false);
                        }

                    }
                } else {
                    Snackbar.make(rootView, LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR), Snackbar.LENGTH_LONG).show();
                }

            } else {
                Snackbar.make(rootView, LocalizedText.getLocalized(ErrorMessages.GENERIC_ERROR), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be set before creation; without them getArguments() returns null and this
        // line throws.
        eventId = getArguments().getString("eventid");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Analytics.trackScreen(this, Analytics.buildParams("105", "list", null));
    }

    /**
     * This method helps in loading all the polls
     *
     * @param showLoading Boolean which decides the display of loading bar
     */
    final void loadPolls(boolean showLoading) {
        // The bar is hidden again in onLoadFinished for loader 200001.
        if (showLoading) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        VotingDataLoader loader = new VotingDataLoader(this);
        loader.loadPolls();
    }


    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.recycle_view_polls);
        loadingBar = rootView.findViewById(R.id.pb_loading);
        emptyText = rootView.findViewById(R.id.tv_polls_not_available);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        PollLayoutManager pollLayoutManager = new PollLayoutManager(this, getActivity());
        recyclerView.setLayoutManager(pollLayoutManager);
        noContentView = rootView.findViewById(R.id.view_no_content);
        // The no-content view starts hidden until a load returns no polls.
        noContentView.setVisibility(View.GONE);
        emptyText.setText(LocalizedText.getLocalized("activityfeed_label_no_content_yet"));
        recyclerView.setNestedScrollingEnabled(false);
    }

}
