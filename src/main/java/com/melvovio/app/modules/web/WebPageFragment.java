/*
 * Shows a web page inside a fragment or, when the url argument starts with a "path:" prefix,
 * resolves it to an in-app destination and navigates there without loading anything. For web urls
 * it sets up a WebView with JavaScript, DOM storage and databases enabled, a WebPageClient for
 * page handling, a chrome client that mirrors load progress in a progress bar and turns alert()
 * into native dialogs, and a "jsinterface" bridge that lets the page open a native date picker.
 * The url and launcher id come from the fragment arguments, fall back to saved state, and are
 * saved again for restoring. runJavascript runs code in the loaded page.
 */
package com.melvovio.app.modules.web;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.PathResolver;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.views.AlertDialogs;

import java.util.Calendar;

public class WebPageFragment extends BaseFragment {
    WebView webView;
    String url;
    ProgressBar progressBar;
    String launcherId;
    boolean ready = true;
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// GapClient and runJavascript both check these fields for null, so clearing them stops
    	// them from touching a destroyed view.
    	webView = null;
    	progressBar = null;
    }

    @Override
	public void onResume() {
		super.onResume();
        Tracker.Analytics.trackEvent("launcher", getArguments().getString("launcherid", null));
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        launcherId = bundle.getString("launcherid");
    	View view = inflater.inflate(R.layout.cordova, container, false);
		Analytics.trackScreen(this,"/" + (null != launcherId ? launcherId : ""));
        
        // Saved values are used only when the arguments carry no url, and then url and launcherId
        // are replaced together.
        if(savedInstanceState!=null){
            if (url == null) {
                url = savedInstanceState.getString("url");
                launcherId = savedInstanceState.getString("launcherid");
            }
        }
        
        if (url.startsWith("path:") || url.startsWith("http://path:")) {
			String path = url.replace("http://path:", "").replace("path:", "");

            Navigator.NavigationObject navigationObject = PathResolver.resolve(getActivity(), path);
            if (navigationObject != null) {
                Navigator.navigate(getActivity(), navigationObject.type, navigationObject.path, navigationObject.extra);
            }
		} else {
	        WebPageClient wvcc = new WebPageClient(getActivity(), this, true);
	        wvcc.setUrl(url);
	
			progressBar = (ProgressBar) view.findViewById(R.id.progress);
	        webView = (WebView) view.findViewById(R.id.wv);

			// Remote WebView debugging is turned on only for debuggable builds; the static setter
			// exists from API 19.
			if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			}

			WebSettings settings = webView.getSettings();
	        settings.setJavaScriptEnabled(true);
	        settings.setUseWideViewPort(false);
			settings.setDomStorageEnabled(true);
			settings.setDatabaseEnabled(true);

			webView.setWebViewClient(wvcc);

	        webView.setWebChromeClient(new GapClient(getActivity()));
	        webView.addJavascriptInterface(new JavaScriptInterface(), "jsinterface");

	        webView.loadUrl(url);
	        
	        WebSettings tcSettings = webView.getSettings();
	        tcSettings.setUserAgentString(tcSettings.getUserAgentString() + " NativeAppAndroid");
		}
        
		return view;
    }
    
    public class GapClient extends WebChromeClient {
        Context context;

        public GapClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The JS result is confirmed right away, so the page's alert() returns without waiting
            // for the dialog to be dismissed.
            AlertDialogs.show(context, false, "Alert", message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	// Progress 100 hides the bar and any other value shows it.
        	ProgressBar p = progressBar;
            if(p!=null){
            	p.setProgress(newProgress);
                if (newProgress != 100)
                	p.setVisibility(View.VISIBLE);
                if (newProgress == 100)
                	p.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

	class JavaScriptInterface {

		// Enclosing fragment, reached by the date picker callbacks
		final WebPageFragment fragment = WebPageFragment.this;

		private JavaScriptInterface() {
		}

		@JavascriptInterface
		public void openDatePicker(final String fieldId){
			// JavascriptInterface methods are called on a WebView thread, not the UI thread, so
			// the dialog is built on the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final Calendar calendar = Calendar.getInstance();
					// The picker opens on today's date; Calendar.MONTH is zero-based, which is
					// what DatePickerDialog expects.
					DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), new DateSetListener(JavaScriptInterface.this, fieldId), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					pickerDialog.show();
				}
			});
		}
	}

	/**
	 * Run any javascript code in the web page
	 */
	public void runJavascript(String code) {
		// This is a no-op for path urls, whose WebView is never set up, and after the view is
		// destroyed.
		if (webView == null) {
			return;
		}
		// For example, "alert(1);" becomes "javascript:(function() { alert(1);})()", which keeps
		// the code's variables local to the function.
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:");
		sb.append("(function() { ");
		sb.append(code);
		sb.append("})()");
		webView.loadUrl(sb.toString());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("launcherid", launcherId);
	}
}
