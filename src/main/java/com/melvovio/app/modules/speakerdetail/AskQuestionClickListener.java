/*
 * Opens the ask-a-question screen for a speaker when a view is tapped, passing the speaker id, the
 * row's event id and the joined first and last name as extras, then records an analytics action.
 */
package com.melvovio.app.modules.speakerdetail;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;

class AskQuestionClickListener implements View.OnClickListener
{

	final SpeakerDetailActivity	activity;
	final DbRow 	speaker;
	
	AskQuestionClickListener(SpeakerDetailActivity activity, DbRow speaker) {
		this.activity = activity;
		this.speaker = speaker;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		// The speaker id comes from the activity, while the event id and name come from the row
		// given at construction.
		intent.putExtra("speakerid", activity.speakerId);
		intent.putExtra("eventid", speaker.get("eventid"));

		String title = StringUtils.concatNames(
			speaker.get("firstname"),
			speaker.get("name"));

		intent.putExtra("speakername", title);

		String title1 = StringUtils.concatNames(
			speaker.get("firstname"),
			speaker.get("name"));

		Navigator.open(activity.getHostActivity(), intent,
			Navigator.ASK_QUESTION,
			title1);

		Tracker.instance.trackAction("askaquestion", "speaker", activity.speakerId);
	}
}
