package com.melvovio.app.modules.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Navigator;

/**
 * A web page with the item's text above it (shown or hidden by its header); the item's text is shown in
 * the web view while no page has loaded, and a PDF the page links to opens in the PDF screen.
 */
public class BrowserFragment extends BaseFragment {

	WebView webView;
	String html;
	String url;
	/** Set once the screen's view is made. */
	Boolean ready;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_browser, container, false);
		url = getArgs().getString("url");
		html = WebPageClient.wrapInHtml(getArgs().getString("description", ""));
		((TextView) rootView.findViewById(R.id.contentbox1)).setText(getArgs().getString("name"));
		rootView.findViewById(R.id.popup).setOnClickListener(new ToggleContentListener(this));
		webView = (WebView) rootView.findViewById(R.id.wv);
		webView.setWebChromeClient(new ProgressChromeClient(this));
		webView.setDownloadListener(new PdfDownloadListener(this));
		if (url != null) webView.loadUrl(url);
		webView.postDelayed(new FallbackLoadRunnable(this), 1000);
		ready = true;
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ready = null;
	}

	void startIntent(Intent intent) {
		startActivity(intent);
	}

	void showPdf() {
		Intent intent = new Intent();
		intent.putExtra("url", webView.getUrl());
		Navigator.open(getActivity(), intent, Navigator.PDF, null);
	}
}
