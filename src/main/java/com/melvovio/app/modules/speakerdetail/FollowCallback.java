/*
 * Handles the server reply to a follow toggle: on a successful Boolean flag it flips the speaker
 * row's "Following" value and asks the activity to redraw the follow view held in the originating
 * runnable's params.
 */
package com.melvovio.app.modules.speakerdetail;

import com.melvovio.app.modules.activityFeed1.ActivityFeedApi;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.StringUtils;

class FollowCallback implements ActivityFeedApi.IResponseCallBack
{

	final FollowRequestRunnable	runnable;
	
	FollowCallback(FollowRequestRunnable followRequestRunnable) {
		this.runnable = followRequestRunnable;
	}

	@Override
	public void onResponse(Object entity, Object flag)
	{
		if(entity == null || flag == null) {
			return;
		}
		
		DbRow speaker = null;
		if(entity instanceof DbRow) {
			speaker = (DbRow)entity;
		}
		boolean succesFlag = flag instanceof Boolean ? (Boolean)flag : false;
		if(succesFlag) {
			String following = speaker.values.get("Following");
			boolean isFollowedServer = !StringUtils.isEmpty(following) && "1".equals(following);
			isFollowedServer = "1".equals(following);
			// Toggle the follow state
			following = isFollowedServer ? "0" : "1";
			// Any value other than "1", including null or empty, becomes "1", and "1" becomes "0",
			// so the stored value is always "0" or "1" afterwards.
			if(following.equals("1")) {
				speaker.values.put("Following", "1");
			} else {
				speaker.values.put("Following", "0");
			}
			
			FollowParams params = runnable.task;
			SpeakerDetailActivity.updateFollowState(params.owner, params.followView, speaker);
		}
	}
}
