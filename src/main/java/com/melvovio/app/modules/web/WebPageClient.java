/*
 * Handles page events for an in-app WebView. When the webviewHttpsOnly resource flag is on, it
 * swaps non-HTTPS pages for a localized notice, and on errors it shows a bundled error page. It
 * also asks the user before continuing past an SSL error. shouldOverrideUrlLoading routes links:
 * store, tel:, mailto:, path: and tweet: links go to native handlers, and any other URL is
 * reloaded in the same view after the auth cookies are set. navigationObject is kept in a field so
 * that AttendeeSyncTask and the handler, which receive only this client, can reach the resolved
 * target.
 */
package com.melvovio.app.modules.web;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PathResolver;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.views.AlertDialogs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebPageClient extends WebViewClient{
	FragmentActivity activity;
	/**
	 * Stays false unless the three-argument constructor sets it. When true, links get the login
	 * name appended and the opennativelauncher and submitted=1 exits apply.
	 */
	private boolean requiresLogin;
	private boolean initialLoad = true;
	/**
	 * Public flags, both set together only in onReceivedError.
	 */
	public boolean loadFailed = false;
	public boolean errorPageShown = false;
	Handler handler = new DismissAndNavigateHandler(this);
	Navigator.NavigationObject navigationObject;
	String url;

	/** The page the web view loads first. */
	public void setUrl(String url) {
		this.url = url;
	}

	BaseFragment fragment;

	public WebPageClient(FragmentActivity ac, BaseFragment fr) {
		activity = ac;
		fragment = fr;
	}

	public WebPageClient(FragmentActivity ac, BaseFragment fr, boolean requiresLogin) {
		activity = ac;
		fragment = fr;
		this.requiresLogin = requiresLogin;
	}

	/**
	 * txt is inserted unescaped, so it may carry markup. The viewport meta scales the text to the
	 * device width.
	 */
	public static String wrapInHtml(String txt){
		String html = "";
		html += "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
		html += "<html>";
		html += "<head>";
		html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />";
		html += "</head>";
		html += "<body>";
		html += txt;
		html += "</body>";
		html += "</html>";
		return html;
	}


	/**
	 * The cookie domain comes from the app row. The path and udid cookies are always set, and
	 * three user cookies are added only when logged in. CookieSyncManager.createInstance must run
	 * before getInstance().sync() below.
	 */
	public void setAuthCookies(String s){
		if(activity == null) return;
		DbRow app = DatabaseHelper.findFirst("app", "id", AppConfig2.appId);

		CookieSyncManager.createInstance(activity);
		final CookieManager cookieManager = CookieManager.getInstance();
		String domain = app.get("cookiedomain");
		String c2 = "path=/; domain="+domain;

		String c4 = "udid="+DeviceIds.getUdid(activity)+"; path=/; domain="+domain;

		String url = s;

		if(UserSession.isLoggedIn(activity)){
			// Seconds, not milliseconds: 1234567 ms becomes 1234.
			long time = System.currentTimeMillis() / 1000;

			String c = "tc_myuser_id="+ UserSession.getUserId(activity)+"; path=/; domain="+domain;
			String c6 = "tc_myuser_time="+time+"; path=/; domain="+domain;
			// The hash is built from the same time value sent in tc_myuser_time, so both cookies
			// must use this one variable.
			String c7 = "tc_myuser_hash="+ DensityUtils.hash(UserSession.getUserId(activity) + "HASH_SALT_PLACEHOLDER" + time) +"; path=/; domain="+domain;
			cookieManager.setCookie(url, c);
			cookieManager.setCookie(url, c6);
			cookieManager.setCookie(url, c7);
		}

		cookieManager.setCookie(url, c2);
		cookieManager.setCookie(url, c4);

		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		// Runs for every subresource, so one plain-http image also replaces the page. Only the
		// exact empty base64 data URL is exempt, which is the form loadDataWithBaseURL content can
		// take.
		if(activity.getApplicationContext().getResources().getBoolean(R.bool.webviewHttpsOnly)){
			if(!url.startsWith("https://") && !url.equals("data:text/html;charset=utf-8;base64,")){
				view.loadDataWithBaseURL("", wrapInHtml(LocalizedText.getLocalized("security_label_https_required")), "text/html", "utf-8", "");
				// Zoom controls are turned off for the notice page.
				view.getSettings().setBuiltInZoomControls(false);
				view.getSettings().setDisplayZoomControls(false);
			}
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(activity.getApplicationContext().getResources().getBoolean(R.bool.webviewHttpsOnly)){
			// Here about:blank is exempt instead of the data URL.
			if(!url.startsWith("https://") && !url.equals("about:blank")){
				view.loadDataWithBaseURL("", wrapInHtml(LocalizedText.getLocalized("security_label_https_required")), "text/html", "utf-8", "");
				view.getSettings().setBuiltInZoomControls(false);
				view.getSettings().setDisplayZoomControls(false);
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Whatever was loading is replaced by the bundled asset page.
		view.loadUrl("file:///android_asset/errorpage.html");
		loadFailed = true;
		errorPageShown  =true;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Each listener holds the SslErrorHandler, so the user's yes or no decides whether the
		// load proceeds or is cancelled.
		SslProceedListener yesListener = new SslProceedListener(this, handler);
		SslCancelListener noListener = new SslCancelListener(this, handler);

		String sslerrormsg = LocalizedText.getLocalized("general_alert_ssl_verification_failed");
		String msgYes = LocalizedText.getLocalized("general_alert_button_yes");
		String msgNo = LocalizedText.getLocalized("general_alert_button_no");

		AlertDialogs.showConfirm(activity, false, sslerrormsg, "", msgYes, msgNo, yesListener, noListener);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		//reset navigationobject
		navigationObject = null;

		if(activity.getApplicationContext().getResources().getBoolean(R.bool.webviewHttpsOnly)){
			if(!url.startsWith("https://")){
				view.loadDataWithBaseURL("", wrapInHtml(LocalizedText.getLocalized("security_label_https_required")), "text/html", "utf-8", "");
				view.getSettings().setBuiltInZoomControls(false);
				view.getSettings().setDisplayZoomControls(false);
				// Returning true stops the WebView from loading the plain-http URL itself.
				return true;
			}
		}

		if(requiresLogin){
			// add user params to url
			if(UserSession.isLoggedIn(activity)){
				String userLoginName = UserSession.getLoginName(activity);
				try {
					String qm = "?";
					if(url.contains(qm)){
						qm = "&";
					}

					// Only the local url changes. It reaches setAuthCookies and loadUrl at the end
					// of this method, but the early return-false exits below let the WebView load
					// the original request without the parameter.
					url += qm+"set_userloginname="+URLEncoder.encode(userLoginName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(url.contains("opennativelauncher")){
				return false;
			}
			if(url.contains("submitted=1")){
				return false;
			}
			boolean tempInitialLoad = initialLoad;
			initialLoad = false;
		}
		// Store links open outside the app, and the activity is then finished even if no app could
		// open them, since failures are swallowed.
		if(url.contains("market://") || url.contains("//play.google.com/store/apps")){
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(url)));
			} catch (Throwable t) {
				// do nothing
			}
			activity.finish();
			return true;
		}
		// contains, not startsWith, so "tel:" anywhere in the URL matches. replaceFirst strips
		// only the first occurrence: "tel:+3212" becomes "+3212".
		if(url.contains("tel:")){
			String tel = url.replaceFirst("tel:", "");
			AddressUtils.call(activity, tel, fragment);
			return true;
		}
		if(url.startsWith("mailto:")){
			String mail = url.replaceFirst("mailto:", "");
			AddressUtils.sendMail(activity, mail);
			return true;
		}
		if(url.startsWith("path:") || url.startsWith("http://path:")){
			String p = url.replace("http://path:", "").replace("path:", "");
			navigationObject = PathResolver.resolve(activity, p);
			// A path that cannot be resolved is consumed with no navigation.
			if(navigationObject == null) {
				return true;
			}
			if(navigationObject.target.equals(Navigator.attendeeDetail) && DatabaseHelper.countWhere("attendees", "id", navigationObject.intent.getStringExtra("id")) == 0 &&
					FeatureFlags.isAttendeeLookupEnabled(Event.getInstance().getId())  ){
				// attendee is not stored locally: fetch it in the background first
				fragment.progressDialog.show();
				new Thread(new AttendeeSyncTask(this)).start();
				return true;
			}
			// Navigation happens first. If the path names a protected launcher, the login screen
			// is shown after it.
			Navigator.navigate(activity, navigationObject.intent, navigationObject.target, navigationObject.options);
			if(PathResolver.hasLauncherId(p) && UserSession.isProtected(activity, PathResolver.getLauncherId(p))){
				UserSession.showLogin(activity, fragment, PathResolver.getLauncherId(p), fragment.getScreenName());
			}
			return true;
		}

		if(url.startsWith("tweet:")){
			String p = url.replace("tweet:", "");
			AddressUtils.tweet(activity, p);
			return true;
		}
		// Any other URL is loaded here by hand with the cookies set, so true is returned to stop
		// the WebView's own load.
		setAuthCookies(url);
		view.loadUrl(url);

		return true;
	}
}
