/*
 * Handles a tap on a session's speakers. With exactly one speaker row it opens that speaker's
 * detail screen. Otherwise it opens the session's speaker list, titled from the event's speakers
 * launcher. Both paths pass the owner's agenda flag, and each tap is sent to analytics with the
 * session id.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ModuleLauncher;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.Tracker.Analytics;

import java.util.List;

class SpeakerClickListener implements View.OnClickListener {

    final SessionDetailFragment owner;
    /**
     * Speaker rows for the session, accessed as DbRow. Their count chooses between the detail
     * screen and the list.
     */
    private final List speakerRows;

    SpeakerClickListener(SessionDetailFragment sessionDetailFragment, List allSpeakers) {
        this.owner = sessionDetailFragment;
        this.speakerRows = allSpeakers;
    }

    @Override
    public void onClick(View v) {
        if (speakerRows.size() == 1) {
            Intent i = new Intent();
            // The speaker's id is stored in the speakerid field
            String speakerid = ((DbRow)speakerRows.get(0)).getString("speakerid");
            i.putExtra("id", speakerid);

            if (owner.fromAgenda)
                i.putExtra("isFromAgenda", true);

            Navigator.open(owner.getActivity(), i, Navigator.SPEAKER_DETAIL, LocalizedText.getLocalized("speaker_title_detail"));
        } else {
            // Fetch the title from launchers module type 40
            String title = DatabaseHelper.queryFirstMatching(
                    "launchers", "moduletypeid =? AND eventid =?", new String[]{ModuleLauncher.SPEAKERS, Event.getInstance().getId()}).getString("title");

            // List them all
            Intent i = new Intent();
            // The list is filtered by this session and by the event id from the owner's session
            // row.
            i.putExtra("sessionid", owner.sessionId);
            i.putExtra("eventid", owner.sessionRow.getString("eventid"));

            if (owner.fromAgenda)
                i.putExtra("isFromAgenda", true);

            Navigator.open(owner.getActivity(), i, Navigator.SPEAKERS_LIST, title);
        }

        // Track the click
        Analytics.track("speakersfromsession", "session", owner.sessionId);
    }
}
