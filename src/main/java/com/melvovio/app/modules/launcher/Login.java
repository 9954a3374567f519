package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DataSync;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;

/**
 * The sign-in screen: e-mail and password are checked by the backend; signed in, it finishes with RESULT_OK
 * so that the caller continues; else it shows the server's message. Also keeps the flags that tell the app's
 * return from another app (camera, browser, pdf) apart from a fresh start, so that it does not ask again.
 */
public class Login extends AppCompatActivity {

    private static final String FLAGS = "login";

    public static Intent createIntent(Context context) {
        return new Intent(context, Login.class);
    }

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    private static boolean shown;

    /** Whether the sign-in offer was shown in this run. */
    public static void markShown(boolean isShown) {
        shown = isShown;
    }

    public static boolean isShown() {
        return shown;
    }

    public static void setExternal(Context context, boolean external) {
        context.getSharedPreferences(FLAGS, Context.MODE_PRIVATE).edit().putBoolean("external", external).apply();
    }

    public static void setExternalActivityPending(Context context, boolean pending) {
        context.getSharedPreferences(FLAGS, Context.MODE_PRIVATE).edit().putBoolean("externalactivitypending", pending).apply();
    }

    public static void setLaunchingExternalApp(Context context, boolean launching) {
        context.getSharedPreferences(FLAGS, Context.MODE_PRIVATE).edit().putBoolean("launchingexternalapp", launching).apply();
    }

    private EditText email;
    private EditText password;
    private TextView message;
    private Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        message = findViewById(R.id.message);
        signIn = findViewById(R.id.login_button);
        String savedEmail = UserSession.getSavedEmail(this);
        if (savedEmail != null) email.setText(savedEmail);
        signIn.setOnClickListener(v -> signIn());
        markShown(true);
    }

    private void signIn() {
        final String mail = email.getText().toString().trim();
        final String pass = password.getText().toString();
        final Context context = getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        signIn.setEnabled(false);
        message.setText("");
        new Thread(() -> {
            final String error = UserSession.login(context, mail, pass, true, true);
            handler.post(() -> onSignedIn(error));
        }).start();
    }

    private void onSignedIn(String error) {
        signIn.setEnabled(true);
        if (error == null) {
            DataSync.syncEvent(getApplicationContext(), Event.getInstance().getId());
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            message.setText(error);
        }
    }
}
