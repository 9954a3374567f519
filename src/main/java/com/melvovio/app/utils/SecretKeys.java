/*
 * Derives a key as the lowercase hex SHA-256 digest of "package:id:salt", so the same package, id
 * and salt always give the same 64-character string.
 */
package com.melvovio.app.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Keys derived from the app's package and the device's ids (the database key).
 */
public class SecretKeys {

    public static String getKey(Context context, String id, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((context.getPackageName() + ":" + id + ":" + salt).getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two zero-padded hex digits, so the 32 digest bytes make 64
                // characters.
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
