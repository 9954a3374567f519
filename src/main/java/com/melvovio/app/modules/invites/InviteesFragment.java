/*
 * Picks the invitees of a meeting request from the event's attendees in the local {@code
 * attendees} table, leaving out the signed-in attendee. A SearchView feeds text through
 * SearchQueryListener into searchAttendees, which rebuilds a multiple-choice list. Checks live in
 * the ListView only by position, so keepSelection copies them into selectedIds, by id, before each
 * rebuild. The new list's checks are then restored from that set. This way choices survive
 * searches that hide them. "OK" returns all chosen ids, comma-separated, as the "invitees" extra
 * with RESULT_OK.
 */
package com.melvovio.app.modules.invites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the invitees of a meeting request among the event's attendees (searched on the server with
 * {@code attendees/search}); gives back their ids, comma-separated, as the "invitees" extra.
 */
public class InviteesFragment extends BaseListViewFragment {

    private final int menuDoneId = 18988;

    String eventId;
    final Handler handler = new ExhibitorHandler(this);
    private SearchQueryListener queryListener;
    /**
     * The last search text; it starts empty, so the first search lists every attendee.
     */
    private String query = "";
    /**
     * Every chosen attendee id, including ones the current search does not show.
     */
    private final Set<String> selectedIds = new HashSet<>();
    /**
     * The attendee id at each list position, so that positions can be mapped back to ids.
     */
    private final List<String> shownIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invitees, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventId = getArgs().getString("eventid");
        String invitees = getArgs().getString("invitees", "");
        // Takes the ids chosen on an earlier visit; "3,7" preselects attendees 3 and 7.
        if (!invitees.isEmpty()) selectedIds.addAll(Arrays.asList(TextUtils.split(invitees, ",")));
        queryListener = new SearchQueryListener(this);
        ((SearchView) view.findViewById(R.id.search)).setOnQueryTextListener(queryListener);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A null key keeps the empty query, so the pattern is "%%" and every other attendee of the
        // event is listed.
        searchAttendees(null);
    }

    /** Shows the attendees whose name holds the text (the last text when null). */
    void searchAttendees(String key) {
        if (key != null) query = key;
        // This has to run while shownIds and the list still describe the old results; after the
        // rebuild those checks are gone.
        keepSelection();
        String like = "%" + query + "%";
        // Matches against "firstname name", so "ann smi" finds Anna Smith. SQLite's LIKE ignores
        // case for ASCII letters. The own attendee id is excluded.
        List<DbRow> rows = DatabaseHelper.queryRaw("SELECT * FROM attendees WHERE eventid = ? AND id != ?"
                + " AND (firstname || ' ' || name) LIKE ? ORDER BY name COLLATE NOCASE",
                new String[] { eventId, String.valueOf(UserSession.getAttendeeId(getContext())), like });
        List<String> names = new ArrayList<>();
        shownIds.clear();
        for (DbRow row : rows) {
            shownIds.add(row.get("id"));
            names.add(StringUtils.fullName(row.get("firstname"), row.get("name")));
        }
        setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        // Positions change from one search to the next, so checks are restored by id rather than
        // by position.
        for (int i = 0; i < shownIds.size(); i++) {
            getListView().setItemChecked(i, selectedIds.contains(shownIds.get(i)));
        }
    }

    private void keepSelection() {
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        // Only ids that are shown now are updated; selections hidden by the search stay as they
        // were.
        for (int i = 0; i < shownIds.size(); i++) {
            if (checked.get(i)) selectedIds.add(shownIds.get(i));
            else selectedIds.remove(shownIds.get(i));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, menuDoneId, 0, LocalizedText.getLocalized("general_alert_button_ok"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == menuDoneId) {
            // Picks up checks made since the last search before returning the result.
            keepSelection();
            // The ids come out in HashSet order, not in the order the user checked them.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("invitees", TextUtils.join(",", selectedIds)));
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
