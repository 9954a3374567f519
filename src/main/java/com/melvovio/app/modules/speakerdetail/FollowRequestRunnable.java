/*
 * Sends a follow toggle request for the params' target and hands the reply to a FollowCallback,
 * which reads these params back.
 */
package com.melvovio.app.modules.speakerdetail;

import com.melvovio.app.modules.activityFeed1.ActivityFeedApi;

class FollowRequestRunnable implements Runnable
{

	final FollowParams task;
	
	FollowRequestRunnable(FollowParams task) {
		this.task = task;
	}

	@Override
	public void run()
	{
		new ActivityFeedApi().toggleFollow(task.owner.getActivityContext(), task.followTarget, new FollowCallback(this));
	}
}
