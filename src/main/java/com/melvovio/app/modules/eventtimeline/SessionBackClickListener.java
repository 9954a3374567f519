/*
 * Shares the session shown by the owning SessionFragment when the view is clicked; nothing else
 * happens.
 */
package com.melvovio.app.modules.eventtimeline;

import android.view.View;

class SessionBackClickListener implements View.OnClickListener {

	final SessionFragment fragment;

	SessionBackClickListener(SessionFragment sessionFragment) {
		fragment = sessionFragment;
	}

	@Override
	public void onClick(View view) {
		fragment.shareSession();
	}

}
