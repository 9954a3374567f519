/*
 * Drives the data layer against the test server and checks what lands in the database. The request
 * classes and JsonStore write the rows, and DatabaseHelper reads them back. Each test waits on a
 * callback that AppTest.waitFor polls while it idles the main looper, so the assertions run only
 * after the request has answered. AppTest resets the database and the Event singleton after each
 * test, so every test starts from an empty store.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;


import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.sync.AppGetRequest;
import com.melvovio.app.utils.sync.GetEventRequest;
import com.melvovio.app.utils.sync.RegistrantDownloadRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Robolectric runner gives these tests an Android environment. AppTest points the API at the
 * shared server before each test and clears the singletons after it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTest {

    private final Context context = TCApplication.getInstance();

    @Test
    public void getEventFillsTheTablesScreensRead() throws Exception {
        Event.getInstance().setEventId(context, "3001");
        // Records which callback fired, so a wrong path fails the equality check instead of timing
        // out.
        AtomicReference<String> done = new AtomicReference<>();
        new GetEventRequest(context, "3001").setCallback(new GetEventRequest.GetEventRequestCallback() {
            public void onActivation(boolean recoverPassword) { done.set("activation"); }
            public void onPasswordRecovery(boolean recoveryRequested) { done.set("failed"); }
            public void onContinue() { done.set("continue"); }
        }).start();
        waitFor(() -> done.get() != null);

        assertEquals("continue", done.get());
        // Compared with the server's own launcher count rather than a fixed number, so rows added
        // to the server's data keep this test valid.
        assertEquals(server.rows("launchers").size(), DatabaseHelper.count("launchers", "eventid", "3001"));
        assertEquals(4, DatabaseHelper.count("sessions", "eventid", "3001"));
        assertEquals("Ann", DatabaseHelper.findFirst("speakers", "id", "7001").get("firstname"));
        assertEquals(3, DatabaseHelper.count("exhibitors", "eventid", "3001"));
        assertEquals(2, DatabaseHelper.count("places", "eventid", "3001"));
        // The stored timestamp is what a later load compares against to ask only for changes.
        assertTrue(DatabaseHelper.findFirst("events", "id", "3001").hasValue("timestamp"));
        // The event download alone stores no registrants; RegistrantDownloadRequest fills that
        // table.
        assertEquals(0, DatabaseHelper.countRows("registrant"));
    }

    @Test
    public void aReloadFetchesOnlyWhatChangedOnTheServer() throws Exception {
        // Counts finished loads; each waitFor waits for that step's number, so a load never
        // overlaps the next one.
        AtomicReference<Integer> loads = new AtomicReference<>(0);
        TCApplication.getInstance().loadEvent(() -> loads.set(loads.get() + 1));
        waitFor(() -> loads.get() == 1);
        String timestamp = DatabaseHelper.findFirst("events", "id", "3001").get("timestamp");

        // The session deleted locally doesn't come back on reload because it didn't change on the
        // server: 4 sessions minus 1 leaves 3.
        DatabaseHelper.deleteRows("sessions", "id", "9001");
        TCApplication.getInstance().loadEvent(() -> loads.set(loads.get() + 1));
        waitFor(() -> loads.get() == 2);
        assertEquals(3, DatabaseHelper.count("sessions", "eventid", "3001"));

        // A new launcher on the server changes the event, so the third load stores it and writes a
        // new timestamp.
        server.upsert("launchers", new JSONObject("{\"eventid\":\"3001\",\"title\":\"News\",\"moduletypeid\":\"103\",\"active\":\"1\"}"));
        TCApplication.getInstance().loadEvent(() -> loads.set(loads.get() + 1));
        waitFor(() -> loads.get() == 3);
        assertEquals(server.rows("launchers").size(), DatabaseHelper.count("launchers", "eventid", "3001"));
        assertTrue(!timestamp.equals(DatabaseHelper.findFirst("events", "id", "3001").get("timestamp")));
        // The server is shared across tests, so the added launcher is taken out again.
        server.rows("launchers").removeIf(row -> row.optString("title").equals("News"));
    }

    @Test
    public void registrantDownloadStoresRegistrantsAndTheirDetails() throws Exception {
        Event.getInstance().setEventId(context, "3001");
        AtomicReference<JSONObject> data = new AtomicReference<>();
        RegistrantDownloadRequest request = new RegistrantDownloadRequest(context, "3001");
        // The callback is set before start, so the answer can't arrive before there is a callback
        // to receive it.
        request.setCallback(new AppGetRequest.RequestCallback() {
            protected void onSuccess(JSONObject result) { data.set(result); }
        });
        request.start();
        waitFor(() -> data.get() != null);

        // Three registrants arrive, each marked from_downloader "1".
        assertEquals(3, DatabaseHelper.countRows("registrant"));
        assertEquals("1", DatabaseHelper.findFirst("registrant", "id", "10002").get("from_downloader"));
        // Meta values and seating data go to their own tables, keyed by registrantid.
        assertEquals("vegetarian", DatabaseHelper.findFirst("registrantmetavalue", "registrantid", "10002").get("value"));
        assertEquals("Table 12", DatabaseHelper.findFirst("registranteseatingdata", "registrantid", "10003").get("tablename"));
    }

    @Test
    public void jsonStoreUpdatesByKeyAndKeepsOtherColumns() throws Exception {
        Event.getInstance().setEventId(context, "3001");
        Map<String, ContentValues> extra = new HashMap<>();
        extra.put("registrant", new ContentValues());
        extra.get("registrant").put("from_downloader", "1");
        // The extra ContentValues are added to each stored registrant row, here from_downloader =
        // "1".
        JsonStore.storeRows("registrant", new JSONArray("[{\"id\":\"1\",\"eventid\":\"3001\",\"name\":\"Old\",\"unknowncolumn\":\"x\"}]"), extra);
        // storeArray matches rows by id. Row 1 gets the new name and keeps from_downloader, and
        // row 2 is inserted, giving 2 rows.
        JsonStore.storeArray("registrant", new JSONArray("[{\"id\":\"1\",\"name\":\"New\"},{\"id\":\"2\",\"eventid\":\"3001\",\"name\":\"Other\"}]"));

        assertEquals(2, DatabaseHelper.countRows("registrant"));
        DbRow row = DatabaseHelper.findFirst("registrant", "id", "1");
        assertEquals("New", row.get("name"));
        assertEquals("1", row.get("from_downloader"));

        String[] key = {"registrantid", "categoryid"};
        // The given where clause and key columns decide the match, so the second call replaces the
        // first row: id becomes "b" and the count stays 1.
        JsonStore.store("registrantcategory", new JSONArray("[{\"id\":\"a\",\"registrantid\":\"1\",\"categoryid\":\"5\"}]"), "registrantid =? AND categoryid =?", key);
        JsonStore.store("registrantcategory", new JSONArray("[{\"id\":\"b\",\"registrantid\":\"1\",\"categoryid\":\"5\"}]"), "registrantid =? AND categoryid =?", key);
        assertEquals("b", DatabaseHelper.getRow("registrantcategory", "registrantid", "1").get("id"));
        assertEquals(1, DatabaseHelper.countRows("registrantcategory"));

        DatabaseHelper.deleteRows("registrant", "id", "1");
        assertEquals(1, DatabaseHelper.countRows("registrant"));
        // findFirst returns a row even when nothing matches; that row simply has no "id".
        assertTrue(!DatabaseHelper.findFirst("registrant", "id", "1").has("id"));
    }

    @Test
    public void aColumnWithoutValueIsNotHadAndReadsAsNull() throws Exception {
        // An empty string counts as no value. So "name" is not had, just like the absent
        // "company", and get returns null.
        JsonStore.storeArray("registrant", new JSONArray("[{\"id\":\"3\",\"name\":\"\"}]"));
        DbRow row = DatabaseHelper.findFirst("registrant", "id", "3");
        assertTrue(row.has("id") && !row.has("name") && !row.has("company"));
        assertNull(row.get("company"));
    }

    @Test
    public void upgradeAddsMissingColumns() throws Exception {
        // Closes and forgets the open database, so verifyDatabase opens the file written below.
        resetApp();
        File file = context.getDatabasePath("encrypted-melvovio-" + AppConfig2.prefix + ".sql");
        file.delete();
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        // This older launchers table has no title column.
        old.execSQL("CREATE TABLE launchers (id PRIMARY KEY, eventid VARCHAR, moduletypeid VARCHAR)");
        old.execSQL("INSERT INTO launchers (id, eventid, moduletypeid) VALUES ('1', '3001', '10')");
        // Version 73 makes verifyDatabase upgrade the file to 74 and add the missing title column,
        // so the title update changes 1 row.
        old.setVersion(73);
        old.close();

        DatabaseHelper.verifyDatabase(context);

        ContentValues cv = new ContentValues();
        cv.put("title", "Sessions");
        assertEquals(1, DatabaseHelper.update("launchers", cv, "id = ?", new String[] {"1"}));
        assertEquals("Sessions", DatabaseHelper.findFirst("launchers", "moduletypeid", "10").get("title"));
        assertEquals(74, DatabaseHelper.getDatabase().getVersion());
    }

    @Test
    public void anApiErrorReachesOnFailure() throws Exception {
        AtomicReference<String> failure = new AtomicReference<>();
        // The server answers app id "999" with an error. Its message should reach onFailure, while
        // onAppLoaded would set "loaded" and fail the check.
        new AppGetRequest(context, "999").setCallback(new AppGetRequest.AppGetRequestCallback(context, "999") {
            public void onFailure(String result) { failure.set(result); super.onFailure(result); }
            public void onError(String result) { }
            public void onAppLoaded(String appid) { failure.set("loaded"); }
            public void onIncorrectLogin() { }
        }).start();
        waitFor(() -> failure.get() != null);

        assertEquals("Incorrect login", failure.get());
    }
}
