package com.melvovio.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Hands addresses, numbers, mail addresses and links to the device's apps (dialer, mail, maps,
 * browser, contacts, calendar).
 */
public class AddressUtils {

    private static void start(Context context, Intent intent) {
        // A null context makes every launcher do nothing.
        if (context == null) return;
        // Starting an activity from a context that is not an activity, such as the application,
        // needs the new-task flag.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppConfig2.Dev.log("AddressUtils", "No app for " + intent);
        }
    }

    /** Adds http:// to a link without a scheme. */
    private static String web(String url) {
        if (TextUtils.isEmpty(url)) return "";
        return url.contains("://") ? url : "http://" + url;
    }

    // web

    public static void openInBrowser(Context context, String url) {
        // Empty links do nothing.
        if (!TextUtils.isEmpty(url)) start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(web(url))));
    }

    public static void openWebsite(Context context, String url) {
        openInBrowser(context, url);
    }

    /** @param title the page's title (the browser shows its own) */
    public static void openUrl(Fragment fragment, String url, String title) {
        // A fragment that is not attached gives a null activity, so nothing opens.
        openInBrowser(fragment.getActivity(), url);
    }

    public static void openUrl(Fragment fragment, String url) {
        openUrl(fragment, url, null);
    }

    public static void openWebsite(Fragment fragment, String url, String title) {
        openUrl(fragment, url, title);
    }

    public static void openProfile(Fragment fragment, String url, String title) {
        openUrl(fragment, url, title);
    }

    public static void openFacebook(Fragment fragment, String url, String title) {
        openUrl(fragment, url, title);
    }

    public static void openDocument(Context context, String url) {
        openInBrowser(context, url);
    }

    /** Downloads the PDF into the app's cache and hands it to the device's PDF viewer; the listener hears of a failure. */
    public static void openPdf(final Context context, final String url, final PdfCallbacks.PdfLoadFinishedListener listener) {
        // Created on the calling thread but bound to the main looper, so both outcomes reach the
        // UI thread.
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    java.io.File folder = new java.io.File(context.getCacheDir(), "documents");
                    // If the folder can't be made, opening the file below throws an IOException,
                    // which is reported as a failure.
                    folder.mkdirs();
                    // The file name is the URL's last path segment, so a path ending in
                    // /files/guide.pdf gives guide.pdf; a URL with no path reports failure.
                    String segment = Uri.parse(web(url)).getLastPathSegment();
                    if (segment == null) throw new java.io.IOException("No file name in " + url);
                    // getName drops any directory part, so the file stays inside the documents
                    // folder.
                    final java.io.File file = new java.io.File(folder, new java.io.File(segment).getName());
                    java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(web(url)).openConnection();
                    // Any final status other than 200 counts as a failure.
                    if (connection.getResponseCode() != 200) throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    // A later download with the same file name overwrites the earlier file.
                    try (java.io.InputStream in = connection.getInputStream(); java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1.
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The file is shared through a FileProvider whose authority is the
                            // package name plus ".fileprovider"; getUriForFile throws if no
                            // provider is declared for that path.
                            intent.setDataAndType(androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), "application/pdf");
                            // Lets the viewer read the content URI without any storage permission.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            start(context, intent);
                        }
                    });
                } catch (java.io.IOException e) {
                    AppConfig2.Dev.log("AddressUtils", "PDF " + url + ": " + e);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Called on the main thread; the listener must not be null.
                            listener.onPdfLoadFailed();
                        }
                    });
                }
            }
        }).start();
    }

    /** Downloads the document with the device's download manager. */
    public static void savePdf(Context context, String url) {
        android.app.DownloadManager manager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without a download manager nothing happens; the request sets no title or destination, so
        // the manager's defaults apply.
        if (manager != null) manager.enqueue(new android.app.DownloadManager.Request(Uri.parse(web(url))));
    }

    public static void tweet(Context context, String text) {
        // The text is URL-encoded into the link's text parameter and opened in the browser.
        openInBrowser(context, "https://twitter.com/intent/tweet?text=" + Uri.encode(text));
    }

    // mail

    public static void sendEmail(Context context, String email) {
        // Trimmed so that stray spaces don't end up in the mailto address.
        if (!TextUtils.isEmpty(email)) start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim())));
    }

    public static void sendMail(Context context, String email) {
        sendEmail(context, email);
    }

    public static void openEmail(Context context, String email) {
        sendEmail(context, email);
    }

    // phone: the dialer is opened with the number, the user places the call

    public static void dial(Context context, String number, Object requester) {
        // Spaces are removed, so "012 345 678" becomes "012345678"; ACTION_DIAL only opens the
        // dialer, so no call permission is needed.
        if (!TextUtils.isEmpty(number)) start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.replace(" ", ""))));
    }

    public static void call(Context context, String number, Object requester) {
        dial(context, number, requester);
    }

    public static void callNumber(Context context, String number, Object requester) {
        dial(context, number, requester);
    }

    // maps

    public static void openMap(Context context, String address) {
        // The 0,0 coordinates with a q query ask the map app to search for the encoded address
        // rather than show a point.
        if (!TextUtils.isEmpty(address)) start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    public static void showAddress(Context context, String address) {
        openMap(context, address);
    }

    public static void openNavigation(Context context, String address) {
        // Opens navigation to the encoded address through the navigation URI scheme; with no app
        // for it, start only logs.
        if (!TextUtils.isEmpty(address)) start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(address))));
    }

    // contacts and calendar

    public static void addContact(Context context, String name, String phone, String email, String address) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // This type makes the contacts app open its insert form with the extras below filled in.
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
        start(context, intent);
    }

    /**
     * @param start, end the event's local date-times ("yyyy-MM-dd HH:mm:ss")
     * @param description e.g. a meeting's attendees
     */
    public static void addToCalendar(Context context, String start, String end, String title, String description, String location, boolean allDay) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The times are read in the event's time zone, so "10:00:00" in a zone one hour ahead of
        // UTC gives 09:00 UTC in milliseconds.
        format.setTimeZone(DateFormatter2.eventTimeZone());
        try {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, format.parse(start).getTime());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, format.parse(end).getTime());
        } catch (ParseException | NullPointerException e) {
            AppConfig2.Dev.log("AddressUtils", "Calendar dates: " + start + " " + end);
        }
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
        start(context, intent);
    }
}
