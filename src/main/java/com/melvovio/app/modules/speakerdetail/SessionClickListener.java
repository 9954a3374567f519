/*
 * Routes a tap on the speaker's sessions either to a session list or straight to one session's
 * detail, depending on how many items were given, with feature flag "107" choosing between screen
 * variants and extras. An analytics action is recorded after whichever screen opens.
 */
package com.melvovio.app.modules.speakerdetail;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.List;

class SessionClickListener implements View.OnClickListener
{

	final SpeakerDetailActivity	activity;
	final List	items;
	
	SessionClickListener(SpeakerDetailActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(View v)
	{
		// Two or more sessions open a list for the speaker; with flag 107 it is the V2 list with a
		// localized title and a back-reference extra, otherwise the older list titled with the
		// speaker's name.
		if(items.size() > 1)
		{
			if(FeatureFlags.isEnabled("107"))
			{
				Intent i = new Intent();
				i.putExtra("eventid", activity.speaker.get("eventid"));
				i.putExtra("speakerid", activity.speakerId);
				i.putExtra("isPreviousScreenSpeakerDetail", true);
				Navigator.open(activity.getHostActivity(), i,
					Navigator.SPEAKER_SESSIONS_V2, LocalizedText.get("session_title_detail"));
			}
			else
			{
				Intent i = new Intent();
				i.putExtra("eventid", activity.speaker.get("eventid"));
				i.putExtra("speakerid", activity.speakerId);

				String title = StringUtils.concatNames(activity.speaker.get("firstname"),
					activity.speaker.get("name"));

				Navigator.open(activity.getHostActivity(), i,
					Navigator.SPEAKER_SESSIONS,
					title);
			}

		}
		else
		{
			// With one item, its id selects the session; this branch expects a non-empty list,
			// since zero items would make get(0) throw.
			if(FeatureFlags.isEnabled("107")) {
				Intent i = new Intent();
				i.putExtra("id", ((DbRow) items.get(0)).get("id"));
				i.putExtra("isFromAgenda", true);
				Navigator.open(activity.getHostActivity(), i,
					Navigator.SESSION_DETAIL,
					LocalizedText.get("session_title_detail"));				
			} else {
				Intent i = new Intent();
				i.putExtra("id", ((DbRow) items.get(0)).get("id"));
				Navigator.open(activity.getHostActivity(), i,
					Navigator.SESSION_DETAIL,
					LocalizedText.get("session_title_detail"));				
			}
 
		}
		
		Tracker.instance.trackAction("sessionsfromspeaker", "speaker", activity.speakerId);
	}
}
