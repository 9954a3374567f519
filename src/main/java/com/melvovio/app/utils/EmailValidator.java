package com.melvovio.app.utils;

import android.util.Patterns;

/** Checks the form of an e-mail address. */
public class EmailValidator {

    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
