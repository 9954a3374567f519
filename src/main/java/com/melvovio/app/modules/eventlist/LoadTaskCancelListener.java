/*
 * Cancels the event-data load task given at construction whenever the dialog this listener is
 * attached to gets cancelled.
 */
package com.melvovio.app.modules.eventlist;

import android.content.DialogInterface;

class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
	
	final EventListFragment.LoadEventDataTask loadTask;
	
	LoadTaskCancelListener(final EventListFragment.LoadEventDataTask task) {
		loadTask = task;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		loadTask.cancel(true);
	}
}
