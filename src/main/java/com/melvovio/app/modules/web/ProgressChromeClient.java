/*
 * Copies WebView load progress onto the fragment's progress bar, keeping the bar visible while
 * loading and hiding it at 100.
 */
package com.melvovio.app.modules.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dabpumps.d_events.R;

class ProgressChromeClient extends WebChromeClient {
	
		final BrowserFragment webFragment;
	ProgressChromeClient(BrowserFragment webFragment) {
		this.webFragment = webFragment;
	}

@Override
public void onProgressChanged(WebView view, int progress) {
	// Progress can arrive after the fragment is detached or before its view exists; both cases are
	// ignored.
	if(webFragment.getActivity() == null || webFragment.rootView == null){
		return;
	}
	ProgressBar bar = (ProgressBar) webFragment.rootView.findViewById(R.id.progress);
	bar.setProgress(progress);
	if(progress == 100){
		bar.setVisibility(View.GONE);
	}else{
		bar.setVisibility(View.VISIBLE);
	}
}
}
