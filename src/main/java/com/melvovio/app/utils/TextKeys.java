/*
 * Holds the localization keys that the poll question screen looks up. Three of them reuse
 * constants from LocalizationKeys and ErrorMessages instead of literal strings, so changing those
 * classes changes these keys too.
 */
package com.melvovio.app.utils;

/**
 * Localization keys of the poll question screen.
 */
public class TextKeys {
    public static final String ok = "general_alert_button_ok";
    public static final String in = LocalizationKeys.OF;
    public static final String button_next = LocalizationKeys.NEXT;
    public static final String voting_text_default = "voting_label_default";
    public static final String voting_general_error = ErrorMessages.GENERIC_ERROR;
    public static final String voting_error_no_connection = "general_alert_message_please_check_your_connection";
    public static final String voting_choose_option_error = "voting_alert_message_choose_option";
}
