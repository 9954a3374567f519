/*
 * Click listener that dismisses the session dialog it was built with whenever the view it is
 * attached to is tapped.
 */
package com.melvovio.app.modules.floorplans.indoor;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final SessionMarker.SessionDialog dialog;
	
	DismissClickListener (SessionMarker.SessionDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View view) {
		dialog.dismiss();
	}
}
