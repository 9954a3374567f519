package com.melvovio.app.utils.localization;

import static org.junit.Assert.assertEquals;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Event;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LocalizedTextTest {

    private HttpServer server;

    /** getApplocalizations as the server answers it: the texts of the asked language. */
    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/getApplocalizations", exchange -> {
            String form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            String body = form.contains("lang=nl")
                    ? "{\"data\":{\"localization\":[{\"event_id\":\"\",\"language_id\":\"1\",\"key\":\"menu_title\",\"value\":\"Overzicht\",\"timestampupdated\":\"2026-01-02 10:00:00\"}]}}"
                    : "{\"data\":{\"localization\":[{\"event_id\":\"\",\"language_id\":\"4\",\"key\":\"menu_title\",\"value\":\"Overview\",\"timestampupdated\":\"2026-01-01 10:00:00\"},"
                    + "{\"event_id\":\"12\",\"language_id\":\"4\",\"key\":\"menu_title\",\"value\":\"Summit overview\",\"timestampupdated\":\"2026-01-01 10:00:00\"},"
                    + "{\"event_id\":\"\",\"language_id\":\"4\",\"key\":\"general_ok\",\"value\":\"OK\",\"timestampupdated\":\"2026-01-01 10:00:00\"}]}}";
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        System.setProperty("melvovio.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Event.getInstance().setEventId("12");
    }

    @After
    public void tearDown() {
        server.stop(0);
        RxJavaPlugins.reset();
    }

    @Test
    public void eventTextFirstThenDefaultThenKey() {
        LocalizedText.loadTexts("1", "12");
        assertEquals("Summit overview", LocalizedText.getLocalized("menu_title"));
        assertEquals("OK", LocalizedText.getLocalized("general_ok"));
        assertEquals("no_such_key", LocalizedText.getLocalized("no_such_key"));
        assertEquals("Cancel", LocalizedText.getLocalizedOrDefault("general_cancel", "Cancel"));
    }

    @Test
    public void languageChangeReloadsTexts() {
        LocalizedText.loadTexts("1", "12");
        DeviceIds.putPreference(TCApplication.getInstance(), "language", "nl");
        LocalizedText.loadTexts("1", "12");
        assertEquals("Overzicht", LocalizedText.getLocalized("menu_title"));
    }
}
