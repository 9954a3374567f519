/*
 * Renders a string as a barcode bitmap. zxing encodes it into a bit matrix, and each set module
 * becomes a black pixel and each clear one a white pixel of an ARGB_8888 bitmap the size of the
 * matrix.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a code as a barcode image (zxing).
 */
public class BarcodeWriter {

    public static Bitmap encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // The buffer is row-major, so pixel (x, y) sits at y * w + x; in a 3-wide matrix, (1, 2)
        // is index 7.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
