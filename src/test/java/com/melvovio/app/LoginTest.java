package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/** Signing in: the backend's registrant/login (here a small server on 127.0.0.1 knowing one registrant,
 *  until the data layer's stand-in server answers that path) decides; its message shows on a refusal. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private String sharedUrl;

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/registrant/login", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            String form = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            String answer = form.contains("email=ann@example.com") && form.contains("password=secret")
                    ? "{\"status\":200,\"data\":{\"registrant\":{\"id\":\"r1\",\"email\":\"ann@example.com\"}}}"
                    : "{\"status\":401,\"error\":\"Incorrect login\"}";
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        sharedUrl = System.getProperty("melvovio.api.url");
        System.setProperty("melvovio.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        if (sharedUrl == null) System.clearProperty("melvovio.api.url");
        else System.setProperty("melvovio.api.url", sharedUrl);
    }

    private Login signIn(String email, String password) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 100 && !login.isFinishing() && ((TextView) login.findViewById(R.id.message)).length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return login;
    }

    @Test
    public void signingInContinues() throws InterruptedException {
        Login login = signIn("ann@example.com", "secret");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("r1", UserSession.getUserId(login));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws InterruptedException {
        Login login = signIn("ann@example.com", "wrong");
        assertEquals("Incorrect login", ((TextView) login.findViewById(R.id.message)).getText().toString());
        assertTrue(!UserSession.isLoggedIn(login));
    }
}
