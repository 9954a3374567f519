/*
 * Robolectric tests cover the web page fragment, the PDF screen, a general detail screen and the
 * launcher list screen. The web tests open "Welcome" from the menu, take the WebViewClient or
 * script bridge from the WebView's shadow and call them directly, then read the intents the
 * launcher started. The other screens are opened through Navigator and built with next or from the
 * started intent. root gives the server address without its API path, and the page and file URLs
 * are built on it.
 */
package com.melvovio.app.modules.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Web page module, PDF documents, the generic detail and the launcher list. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends ModuleTest {

    private String root() {
        // Every "api/" in the base URL is dropped, so an address ending in "/api/" becomes the
        // server root, under which "files/" lives.
        return server.getBaseUrl().replace("api/", "");
    }

    /** The SSL error handler the WebView hands over; records the user's choice. */
    static class Handler extends SslErrorHandler {
        /**
         * Stays null until the dialog calls proceed or cancel, so the test can tell which button
         * reached the handler.
         */
        String choice;

        @Override
        public void proceed() {
            choice = "proceed";
        }

        @Override
        public void cancel() {
            choice = "cancel";
        }
    }

    @Test
    public void webPageLoadsTheLaunchersUrlAndOpensItsLinks() throws Exception {
        WebPageFragment page = (WebPageFragment) openMenu("Welcome").getContentFragment();
        WebView webView = page.webView;
        // The menu entry must load the welcome file under the server root.
        assertEquals(root() + "files/welcome.html", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A path link is consumed (true) and starts the detail screen named in its "clazz" extra,
        // with the link's detail id as "id".
        assertTrue(client.shouldOverrideUrlLoading(webView, "path:launcherId:6001/detailId:11001"));
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Navigator.EXHIBITOR_DETAIL, detail.getStringExtra("clazz"));
        assertEquals("11001", detail.getStringExtra("id"));

        // Tel, mailto and tweet links are each consumed and start an outside intent. Mailto uses
        // ACTION_SENDTO with the link as its data, and tweet puts the text after the prefix into
        // the web intent's query.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+3212345678"));
        assertEquals("tel:+3212345678", shadowOf(launcher).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@melvovio.example"));
        Intent mail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@melvovio.example", mail.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tweet:See you"));
        assertTrue(shadowOf(launcher).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?text=See"));

        // an ordinary link loads in the page, once: the client loads it itself
        assertTrue(client.shouldOverrideUrlLoading(webView, root() + "files/guide.pdf"));
        assertEquals(root() + "files/guide.pdf", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void thePagesDatePickerOpensFromTheScriptBridgeThread() throws Exception {
        WebView webView = ((WebPageFragment) openMenu("Welcome").getContentFragment()).webView;
        WebPageFragment.JavaScriptInterface bridge = (WebPageFragment.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("jsinterface");
        // The bridge is called from a separate thread; join waits for that call, and idling the
        // main looper runs anything it posted before the dialog is checked.
        Thread script = new Thread(() -> bridge.openDatePicker("date"));
        script.start();
        script.join();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
    }

    @Test
    public void sslErrorAsksAndProceedsOrCancels() throws Exception {
        WebView webView = ((WebPageFragment) openMenu("Welcome").getContentFragment()).webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        Handler handler = new Handler();
        // Each prompt gets a fresh handler and an untrusted-certificate error for the root URL.
        // button1, the positive button, must reach proceed, and button2, the negative button, must
        // reach cancel.
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, root()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("proceed", handler.choice);

        handler = new Handler();
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, root()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertEquals("cancel", handler.choice);
    }

    @Test
    public void pathLinkToUnknownLauncherOpensNothing() throws Exception {
        WebView webView = ((WebPageFragment) openMenu("Welcome").getContentFragment()).webView;
        // A path to an unknown launcher is still consumed, but no screen is started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "path:launcherId:9999"));
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void pathToAnAttendeeNotOnTheDeviceFetchesItFirst() throws Exception {
        WebView webView = ((WebPageFragment) openMenu("Welcome").getContentFragment()).webView;
        // Settings for event 3001 with offlineattendees "0" replace any earlier row, and attendee
        // 10002 is deleted. The detail can therefore open only after the attendee has been fetched
        // and stored.
        ContentValues settings = new ContentValues();
        settings.put("eventid", "3001");
        settings.put("offlineattendees", "0");
        DatabaseHelper.deleteRows("attendeessettings", "eventid", "3001");
        DatabaseHelper.insert("attendeessettings", settings);
        DatabaseHelper.deleteRows("attendees", "id", "10002");

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "path:launcherId:6005/detailId:10002"));
        // The order is checked: first the attendee row with the fetched first name appears, then
        // the detail screen starts.
        waitFor(() -> "Eva".equals(DatabaseHelper.findFirst("attendees", "id", "10002").get("firstname")));
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null); // then opens the attendee's detail
        assertEquals(Navigator.ATTENDEE_DETAIL, shadowOf(launcher).getNextStartedActivity().getStringExtra("clazz"));
    }

    private TCActivity openPdf(String url) throws Exception {
        openMenu("Welcome");
        // The storage permission is granted before the PDF screen opens, so the screen finds it
        // already in place.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent();
        intent.putExtra("url", url);
        Navigator.open(launcher, intent, Navigator.PDF, null);
        return next(launcher);
    }

    @Test
    public void pdfDocumentIsDownloadedAndHandedToTheViewer() throws Exception {
        TCActivity host = openPdf(root() + "files/guide.pdf");
        // The download runs in the background, so the test waits for the viewer intent. The saved
        // file under the cache's "documents" folder must begin with the PDF header "%PDF".
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File file = new File(host.getCacheDir(), "documents/guide.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));
    }

    @Test
    public void missingPdfClosesTheScreen() throws Exception {
        TCActivity host = openPdf(root() + "files/missing.pdf");
        // A URL the server has no file for must end with the screen finishing.
        waitFor(host::isFinishing);
    }

    @Test
    public void pdfLinkWithoutFileNameClosesTheScreen() throws Exception {
        TCActivity host = openPdf("guide.pdf");
        // A bare "guide.pdf" with no server part must also end with the screen finishing.
        waitFor(host::isFinishing);
    }

    @Test
    public void generalDetailShowsTheItemsFields() throws Exception {
        openMenu("Welcome");
        Intent intent = new Intent();
        intent.putExtra("name", "Scanned badge");
        intent.putExtra("description", "CODE-4711");
        Navigator.open(launcher, intent, Navigator.LEAD_DETAIL, "Lead");
        TCActivity host = next(launcher);
        // The detail shows the name in upper case, and the description appears somewhere in the
        // window's text.
        assertEquals("SCANNED BADGE", ((TextView) host.findViewById(R.id.name)).getText().toString());
        assertTrue(shadowOf(host.getWindow().getDecorView()).innerText().contains("CODE-4711"));
    }

    @Test
    public void launcherListReturnsThePickedItemsPath() throws Exception {
        openMenu("Welcome");
        Intent intent = new Intent();
        intent.putExtra("launcherid", "6001");
        // Opened for a result with request code 7, and the host is built from that
        // started-for-result intent.
        Navigator.openForResult(launcher, intent, Navigator.launcherScreen, "Exhibitors", 7);
        TCActivity host = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivityForResult().intent).setup().get();
        ListView list = host.findViewById(android.R.id.list);
        // Idling lets the list's adapter fill before its first item is read.
        ShadowLooper.idleMainLooper();
        // The first item's id is read before the click. The result is RESULT_OK with a path made
        // of launcher 6001 and that id, in the same form as the web page's path links.
        String first = ((Attendee) list.getItemAtPosition(0)).getId();
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("path:launcherId:6001/detailId:" + first, shadowOf(host).getResultIntent().getStringExtra("path"));
    }
}
