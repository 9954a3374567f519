package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import com.melvovio.app.TCApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images (http(s) URLs, e.g. of the stand-in server, or local file paths) off the main
 * thread into ImageViews and listeners; decoded bitmaps are kept in a memory cache.
 */
public class ImageLoader {

    public interface BitmapListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public interface DrawableListener {
        void onDrawableLoaded(Drawable drawable);
    }

    public interface ImageCallBack {
        void onSuccess();

        void onImageError();
    }

    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The bitmap of a URL or file path, read on the calling thread; null when it can't be had. */
    public static Bitmap loadBitmap(String path) {
        if (StringUtils.isEmpty(path)) return null;
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) return bitmap;
        bitmap = path.startsWith("http://") || path.startsWith("https://") ? downloadBitmap(path) : BitmapFactory.decodeFile(path);
        if (bitmap != null) cache.put(path, bitmap);
        return bitmap;
    }

    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            AppConfig2.Dev.log("ImageLoader", url + ": " + e);
            return null;
        }
    }

    /** Loads the bitmap in the background and hands it (or null) to the listener on the main thread. */
    public static void loadBitmap(final String path, final BitmapListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onBitmapLoaded(bitmap);
                    }
                });
            }
        });
    }

    public static void loadBitmapAsync(String path, BitmapListener listener) {
        loadBitmap(path, listener);
    }

    public static void load(String url, int height, int width, BitmapListener listener) {
        loadBitmap(url, listener);
    }

    public static void loadDrawable(String url, final DrawableListener listener) {
        loadBitmap(url, new BitmapListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                listener.onDrawableLoaded(bitmap == null ? null : new BitmapDrawable(TCApplication.getInstance().getResources(), bitmap));
            }
        });
    }

    /** The cached drawable of a URL, or null when it has not been loaded yet. */
    public static Drawable loadDrawable(String url) {
        Bitmap bitmap = url == null ? null : cache.get(url);
        return bitmap == null ? null : new BitmapDrawable(TCApplication.getInstance().getResources(), bitmap);
    }

    /** Shows the image in the view; the placeholder (0: none) stays when it can't be loaded. */
    public static void loadInto(final ImageView view, final String url, int height, int width, final int placeholder, final ImageCallBack callback) {
        if (view == null) return;
        if (placeholder != 0) view.setImageResource(placeholder);
        view.setTag(url);
        if (StringUtils.isEmpty(url)) {
            if (callback != null) callback.onImageError();
            return;
        }
        loadBitmap(url, new BitmapListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // the view may show another row's image by now
                if (!url.equals(view.getTag())) return;
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    if (callback != null) callback.onSuccess();
                } else if (callback != null) {
                    callback.onImageError();
                }
            }
        });
    }

    public static void loadInto(ImageView view, String url, int height, int width, ImageCallBack callback) {
        loadInto(view, url, height, width, 0, callback);
    }

    public static void load(ImageView view, String url) {
        loadInto(view, url, 0, 0, 0, null);
    }

    public static void load(ImageView view, String url, int placeholder) {
        loadInto(view, url, 0, 0, placeholder, null);
    }

    public static void load(ImageView view, String url, int height, int width) {
        loadInto(view, url, height, width, 0, null);
    }

    public static void load(String url, ImageView view) {
        load(view, url);
    }

    public static void load(String url, ImageView view, ImageCallBack callback) {
        loadInto(view, url, 0, 0, 0, callback);
    }

    public static void loadImage(ImageView view, String url) {
        load(view, url);
    }

    public static void loadImage(String url, ImageView view) {
        load(view, url);
    }

    public static void loadImage(ImageView view, String url, int height, int width) {
        loadInto(view, url, height, width, 0, null);
    }

    public static void loadImage(ImageView view, String url, int height, int width, int placeholder) {
        loadInto(view, url, height, width, placeholder, null);
    }

    /** Writes the image file scaled down to fit maxHeight x maxWidth (never up) to the target path; false when it can't be read or written. */
    public static boolean resizeImage(String sourcePath, String targetPath, Bitmap.CompressFormat format, int quality, float maxHeight, float maxWidth) {
        Bitmap image = BitmapFactory.decodeFile(sourcePath);
        if (image == null) return false;
        float scale = Math.min(1f, Math.min(maxHeight / image.getHeight(), maxWidth / image.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)), Math.max(1, Math.round(image.getHeight() * scale)), true);
        try (FileOutputStream out = new FileOutputStream(targetPath)) {
            return scaled.compress(format, quality, out);
        } catch (Exception e) {
            return false;
        }
    }

    public static void displayImage(ImageView view, String url) {
        load(view, url);
    }

    /** Loads the image into the cache ahead of its use. */
    /** Images of the event are loaded when a screen shows them. */
    public static void preloadEvent(String eventId) {
    }

    public static void preload(String url) {
        if (!StringUtils.isEmpty(url)) loadBitmap(url, null);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(new File(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (Exception e) {
            AppConfig2.Dev.log("ImageLoader", path + ": " + e);
            return false;
        }
    }

    /** The image file (path) as Base64 text, as forms post pictures. */
    public static String encode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
