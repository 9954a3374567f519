/*
 * Holds shared string constants: two registrant role values, and keys into the localized texts for
 * alerts, section labels and the help texts of the question actions.
 */
package com.melvovio.app.utils;

/**
 * Registrant roles and localization keys of the session and question screens.
 */
public class Constants {

    /** registrant roles of a session ("all": may moderate its questions) */
    public static final String NO_ROLE = "none";
    public static final String ALL_ROLE = "all";

    /**
     * These are keys looked up in the localized texts, not the text that is shown.
     */
    public static final String LOGIN_REQUIRED = "general_alert_message_login_required";
    public static final String NO_NETWORK_KEY = "general_alert_message_please_check_your_connection";
    public static final String SPEAKERS_LABEL_KEY = "session_label_speakers";
    public static final String QUESTIONS_LABEL_KEY = "session_label_questions";

    /**
     * Help keys come in TITLE/TEXT pairs, one pair per question action, from like through approve.
     */
    public static final String HELP_LIKE_TITLE = "help_label_like_title";
    public static final String HELP_LIKE_TEXT = "help_label_like_text";
    public static final String HELP_DISLIKE_TITLE = "help_label_dislike_title";
    public static final String HELP_DISLIKE_TEXT = "help_label_dislike_text";
    public static final String HELP_MARK_AS_ANSWERED_TITLE = "help_label_mark_as_answered_title";
    public static final String HELP_MARK_AS_ANSWERED_TEXT = "help_label_mark_as_answered_text";
    public static final String HELP_SEND_TO_SPEAKER_TITLE = "help_label_send_to_speaker_title";
    public static final String HELP_SEND_TO_SPEAKER_TEXT = "help_label_send_to_speaker_text";
    public static final String HELP_SEND_TO_SCREEN_TITLE = "help_label_send_to_screen_title";
    public static final String HELP_SEND_TO_SCREEN_TEXT = "help_label_send_to_screen_text";
    public static final String HELP_DENY_QUESTION_TITLE = "help_label_deny_question_title";
    public static final String HELP_DENY_QUESTION_TEXT = "help_label_deny_question_text";
    public static final String HELP_APPROVE_QUESTION_TITLE = "help_label_approve_question_title";
    public static final String HELP_APPROVE_QUESTION_TEXT = "help_label_approve_question_text";
}
