package com.melvovio.app.utils;

/**
 * Localization keys of error messages (also called ErrorKeys).
 */
public class ErrorMessages {
    public static final String GENERIC_ERROR = "general_alert_message_something_wrong";
}
