/*
 * When the data loader finishes, posts a ScrollToPositionRunnable to the UI thread, but only if
 * the fragment has agenda data and still has a host activity.
 */
package com.melvovio.app.modules.eventtimeline;

import com.melvovio.app.utils.DataLoader;

class DataLoadedListener implements DataLoader.onFinishedListener {
	
	final AgendaListFragment fragment;
	
	DataLoadedListener(final AgendaListFragment agData) {
		this.fragment = agData;
	}
	
	@Override
	public void onFinished() {
		fragment.getAgendaData();
		if (fragment.getAgendaData() != null) {
			if (fragment.getHostActivity() != null) {
				fragment.getHostActivity().runOnUiThread(new ScrollToPositionRunnable(this));
			}
		}
	}
}
