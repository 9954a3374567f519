/*
 * Lists the events that the launcher host provides and, when one is tapped, downloads it in the
 * background, then shows its launchers and selects it. LoadList runs on the main thread as soon as
 * the view exists: it wraps the host's events in EventItem rows, builds the adapter and wires the
 * scroll and click listeners. Typed search text is forwarded to a SearchTextWatcher.
 * LoadEventDataTask shows a cancellable progress dialog, fetches and parses the event and loads
 * its texts off the main thread, then back on the main thread reloads the active launchers and
 * selects the event. The host activity must be a BaseLauncher.
 */
package com.melvovio.app.modules.eventlist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.LoginResultParser;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.sync.GetEventRequest;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/** The app's events (when it has several), searchable by name; picking one downloads it (getEvent) and opens its home. */
public class EventListFragment extends BaseFragment {

    /**
     * Set by LoadList; it is null until LoadList has run.
     */
    ArrayAdapter<EventItem> adapter;

    /** An event row shown by its name. */
    static class EventItem {
        final DbRow row;

        EventItem(DbRow row) {
            this.row = row;
        }

        @Override
        public String toString() {
            // Falls back to the title when the row has no name.
            return row.getString("name", row.get("title"));
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // run is called directly rather than posted, so the list is filled before the search field
        // is wired.
        new LoadList(this).run();
        final SearchTextWatcher search = new SearchTextWatcher(this);
        ((EditText) view.findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the new text and its length are passed on; the before and after callbacks
                // do nothing.
                search.onTextChanged(s, s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Fills the list with the host's events. */
    class LoadList implements Runnable {
        final EventListFragment owner;

        LoadList(EventListFragment owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            List<EventItem> items = new ArrayList<>();
            // The host must be a BaseLauncher, or this cast throws.
            for (DbRow row : ((BaseLauncher) owner.getHostActivity()).getEvents()) items.add(new EventItem(row));
            owner.adapter = new ArrayAdapter<>(owner.getHostActivity(), android.R.layout.simple_list_item_1, items);
            ListView list = owner.rootView.findViewById(android.R.id.list);
            list.setAdapter(owner.adapter);
            list.setOnScrollListener(new ListScrollListener(this));
            // Each tap starts a new download task for the tapped row.
            list.setOnItemClickListener((parent, v, position, id) ->
                    new LoadEventDataTask(owner.adapter.getItem(position).row).execute());
        }
    }

    /** Loads the picked event (cancelable while the progress dialog shows), then opens its home. */
    class LoadEventDataTask extends AsyncTask<Void, Void, DbRow> {
        final DbRow event;
        final Context context;

        LoadEventDataTask(DbRow event) {
            this.event = event;
            // The application context is kept so that the background work does not hold on to the
            // activity.
            this.context = getHostActivity().getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            // Cancelling the dialog calls LoadTaskCancelListener, which is given this task.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new LoadTaskCancelListener(this));
            progressDialog.show();
        }

        @Override
        protected DbRow doInBackground(Void... params) {
            String eventId = event.get("id");
            List<NameValuePair> request = new GetEventRequest(context, eventId).getParams();
            // Calls getEvent with the request's parameters and passes the response stream to the
            // parser under this event id; the event's localized texts are loaded next.
            new LoginResultParser(context).parseEvent(ApiClient.openStream("getEvent", request, context, true), eventId);
            LocalizedText.loadTexts(AppConfig2.appId, eventId);
            return event;
        }

        @Override
        protected void onPostExecute(DbRow row) {
            // The dialog is dismissed only if it is still showing, since the user may have
            // cancelled it.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            BaseLauncher launcher = (BaseLauncher) getHostActivity();
            // If the host is gone by the time the download ends, nothing is shown.
            if (launcher == null) return;
            // Loads the launchers whose active field is not '0'; the "+ 0" makes SQLite sort
            // order_value as a number, so 10 comes after 9.
            launcher.showLaunchers(DatabaseHelper.queryRows("launchers", "active != '0'", null, "order_value + 0"));
            launcher.selectEvent(row);
        }
    }
}
