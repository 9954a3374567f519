package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.database.DatabaseHelper;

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

    public static void loadImage(ImageView view, String url, int placeholder) {
        load(view, url, placeholder);
    }

    public static void loadImage(ImageView view, String url, int height, int width) {
        loadInto(view, url, height, width, 0, null);
    }

    public static void loadImage(ImageView view, String url, int height, int width, int placeholder) {
        loadInto(view, url, height, width, placeholder, null);
    }

    /** A picture of the device (a file or content Uri). */
    public static void loadImage(ImageView view, Uri uri) {
        if (view != null) view.setImageURI(uri);
    }

    public static void loadImage(ImageView view, Uri uri, int height, int width) {
        loadImage(view, uri);
    }

    /** The file path of a picture's Uri (a file, or a media row with its data column); null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /** A picture that has no file of its own (content Uri) copied to a file of the app; its file Uri, or null. */
    public static Uri resolveUri(Context context, Uri uri) {
        try {
            File file = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis());
            InputStream in = context.getContentResolver().openInputStream(uri);
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the image file at sourcePath, scaled to width x height, to targetPath. */
    public static boolean resizeImage(String sourcePath, String targetPath, Bitmap.CompressFormat format, int quality, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
        if (bitmap == null) return false;
        try {
            FileOutputStream out = new FileOutputStream(new File(targetPath));
            Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true).compress(format, quality, out);
            out.close();
            return true;
        } catch (Exception e) {
            AppConfig2.Dev.log("ImageLoader", targetPath + ": " + e);
            return false;
        }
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

    /** Preloads the event's image rows ({@code image} table). */
    public static void preloadEventImages(String eventId) {
        for (DbRow row : DatabaseHelper.queryWhereEquals("image", "eventid", eventId)) preload(row.get("url"));
    }

    /** Preloads the event's own pictures: logos, cover photo and image. */
    public static void preloadEventAssets(String eventId) {
        DbRow event = DatabaseHelper.findFirst("events", "id", eventId);
        for (String column : new String[] {"imageurl", "eventlogo", "eventlogobig", "thumblogo", "eventcoverphoto"}) preload(event.get(column));
    }

    /** Preloads the app's image rows ({@code image} table). */
    public static void preloadAppImages() {
        for (DbRow row : DatabaseHelper.queryWhereEquals("image", "appid", AppConfig2.id)) preload(row.get("url"));
    }

    /** Preloads the logos the event list shows. */
    public static void preloadAppAssets() {
        for (DbRow row : DatabaseHelper.queryWhereEquals("events", "appid", AppConfig2.id)) preload(row.get("thumblogo"));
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

    /** A camera picture (its file at path) made ready to send: turned upright as the file says, at most 1280 pixels wide or high. */
    public static Bitmap prepareBitmap(Bitmap bitmap, String path) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        try {
            int orientation = new android.media.ExifInterface(path).getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 0);
            if (orientation == android.media.ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90);
            else if (orientation == android.media.ExifInterface.ORIENTATION_ROTATE_180) matrix.postRotate(180);
            else if (orientation == android.media.ExifInterface.ORIENTATION_ROTATE_270) matrix.postRotate(270);
        } catch (Exception e) {
            AppConfig2.Dev.log("ImageLoader", path + ": " + e);
        }
        float scale = Math.min(1f, 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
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
