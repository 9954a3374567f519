/*
 * On tap, starts an email to the address stored under the "Email" key of the activity's current
 * speaker row.
 */
package com.melvovio.app.modules.speakerdetail;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class EmailClickListener implements View.OnClickListener
{

	final SpeakerDetailActivity	activity;
	
	EmailClickListener(SpeakerDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AddressUtils.sendEmail(activity.getHostActivity(), activity.speaker.get("Email"));
	}

}
