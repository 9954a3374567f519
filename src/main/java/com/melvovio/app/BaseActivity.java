package com.melvovio.app;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** The app's activities that host screens and dialogs (see utils/activity/BaseActivity2.java for the members). */
public class BaseActivity extends TCActivity {

    public interface DialogListener {
        void onDialogComplete(Bundle values);
    }

    /** The body of {@code url} as text. */
    public String download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
