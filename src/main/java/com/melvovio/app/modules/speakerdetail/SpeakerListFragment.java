/*
 * Lists the current event's speakers from the database, optionally narrowed to a session by its
 * id, by a query argument or by both, sorted by last name. Each row shows the full name built in
 * SQL, with company and picture. A tap opens the speaker's detail with the row's id.
 */
package com.melvovio.app.modules.speakerdetail;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ListLoader;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

/**
 * The speakers list (module 40, route {@code Navigator.SPEAKERS_LIST}): the event's speakers, or a session's
 * ({@code sessionid}, or {@code query}: the names of the session's speakers); a tap opens the speaker's detail.
 */
public class SpeakerListFragment extends BaseListViewFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String sessionId = getArgs().getString("sessionid");
        String query = getArgs().getString("query");
        // The event and session ids are escaped as SQL string literals; full_name joins first name
        // and name with one space.
        String sql = "SELECT firstname || ' ' || name AS full_name, speakers.* FROM speakers WHERE eventid = " + DatabaseUtils.sqlEscapeString(Event.getInstance().getId());
        if (sessionId != null) sql += " AND id IN (SELECT speakerid FROM speaker_session WHERE sessionid = " + DatabaseUtils.sqlEscapeString(sessionId) + ")";
        // The query argument is inserted as it is, so it must already be a comma-separated list of
        // quoted SQL values.
        if (query != null) sql += " AND name IN (" + query + ")";
        // ListLoader maps full_name, company and imageurl onto each row's title, sub line and
        // picture.
        setListAdapter(new Attendee.TCListObjectAdapter(getContext(), ListLoader.loadList(sql + " ORDER BY name ASC", new ListLoader.TCListHelperObject("full_name", "company", "imageurl"), false)));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Intent intent = new Intent();
        // Every item is taken to be an Attendee, as the adapter above builds them.
        intent.putExtra("id", ((Attendee) list.getItemAtPosition(position)).getId());
        Navigator.open(getActivity(), intent, Navigator.SPEAKER_DETAIL, LocalizedText.getLocalized("speaker_title_detail"));
    }
}
