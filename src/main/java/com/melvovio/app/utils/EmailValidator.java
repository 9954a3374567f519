package com.melvovio.app.utils;

import android.util.Patterns;

/**
 * Checks e-mail addresses typed by the user.
 */
public class EmailValidator {

    public static boolean isValid(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
