/*
 * Holds the string keys that the voting screens pass to localization lookups, grouped by prefix
 * into actions, labels and a results title. The values are lookup keys, not displayed text.
 */
package com.melvovio.app.utils;

/**
 * Localization keys of the voting screens.
 */
public class LocalizationKeys {
    public static final String VOTE = "voting_action_vote";
    public static final String VOTE_NOW = "voting_action_vote_now";
    public static final String VIEW_RESULT = "voting_action_view_result";
    public static final String VOTES = "voting_label_votes";
    public static final String VOTED_OPEN = "voting_label_voted_open";
    public static final String VOTED_CLOSED = "voting_label_voted_closed";
    public static final String NOT_VOTED_OPEN = "voting_label_not_voted_open";
    public static final String NOT_VOTED_CLOSED = "voting_label_not_voted_closed";
    public static final String TIME_LEFT = "voting_label_time_left";
    public static final String DAY = "voting_label_day";
    public static final String DAYS = "voting_label_days";
    public static final String RESULTS_TITLE = "voting_title_results";
    public static final String PARTICIPANTS_SUFFIX = "voting_label_participants";
    public static final String OF = "voting_label_of";
    public static final String NEXT = "voting_action_next";
    public static final String PREVIOUS = "voting_action_previous";
    public static final String LIVE_POLLING = "voting_label_live_polling";
    public static final String AUTO_REFRESH = "voting_label_auto_refresh";
    public static final String POLLS_NOT_AVAILABLE = "voting_label_no_polls";
    public static final String NO_ACCESS = "voting_label_no_access";
    /**
     * Points at the shared generic error key instead of a voting one. Voting errors therefore show
     * the same text as other screens' errors and follow any change to ErrorMessages.GENERIC_ERROR.
     */
    public static final String ERROR = ErrorMessages.GENERIC_ERROR;
}
