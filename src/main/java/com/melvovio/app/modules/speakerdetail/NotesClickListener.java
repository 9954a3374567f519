/*
 * Opens the notes screen for the current speaker on tap, tagging it with type "speakers", the
 * speaker id and the event id, and using the joined name as both the display title extra and the
 * screen title, then logs an analytics action.
 */
package com.melvovio.app.modules.speakerdetail;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;

class NotesClickListener implements View.OnClickListener
{

	final SpeakerDetailActivity	activity;
	
	NotesClickListener(SpeakerDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{	
		final Intent intent = new Intent();
		intent.putExtra("type", "speakers");
		intent.putExtra("typeid", activity.speakerId);
		intent.putExtra("eventid", activity.speaker.get("eventid"));
		final String title = StringUtils.concatNames(activity.speaker.get("firstname"),
			activity.speaker.get("name") );
		intent.putExtra("displayTitle", title);

		Navigator.open(activity.getHostActivity(), intent,
			Navigator.NOTES,
			title);
		
		Tracker.instance.trackAction("notes", "speaker", activity.speakerId);
	}
}
