package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/** Provisional (issue 5 owns ImageLoader): loads a bitmap off the main thread. */
public class ImageLoader {

    public interface BitmapListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public static void load(final String url, int height, int width, final BitmapListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            if (url != null && !url.isEmpty()) {
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    bitmap = null;
                }
            }
            final Bitmap result = bitmap;
            handler.post(() -> listener.onBitmapLoaded(result));
        }).start();
    }

    /** Images of the event are loaded when a screen shows them. */
    public static void preloadEvent(String eventId) {
    }
}
