/*
 * Loads the activity feed only when a user is logged in and the current event has a launcher with
 * module type 103.
 */
package com.melvovio.app.modules.speakerdetail;

import com.melvovio.app.modules.activityFeed1.ActivityFeedApi;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.FormInputs.UserSession;

class FeedCheckRunnable implements Runnable
{

	final SpeakerHolder	holder;

	FeedCheckRunnable(SpeakerHolder holder) {
		this.holder = holder;
	}

	@Override
	public void run()
	{
		// Check userId
		boolean validUser = UserSession.isLoggedIn(holder.getActivityContext());
		// Check feed module
		boolean hasFeed = validUser && DatabaseHelper.countWhere("launchers",
			"eventid== '" + Event.getInstance().getId() + "' AND moduletypeid",
			"103") > 0;

		// Load the activity feed
		if (validUser && hasFeed) {
			// Reached only when both checks pass; when the user is logged out, the &&
			// short-circuit leaves hasFeed false without running the launchers count.
			new ActivityFeedApi().loadFeed(holder.getActivityContext());
		}
	}
}
