package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a module (a row of the {@code launchers} table) on its first screen. The module type id
 * ({@code launchers.moduletypeid}) picks the screen.
 */
public class ModuleLauncher {

    public static final String EXHIBITORS = "2";
    public static final String SPEAKERS = "40";
    public static final String ASK_QUESTION = "102";

    private static final String MODULES = "com.melvovio.app.modules.";
    /**
     * Keys are the type ids as text. Several types share one screen, e.g. 5 and 72, 64 and 78, 61
     * and 102.
     */
    private static final Map<String, String> FIRST_SCREENS = new HashMap<>();

    static {
        FIRST_SCREENS.put(EXHIBITORS, MODULES + "exhibitor.ExhibitorSearchFragment");
        FIRST_SCREENS.put("5", Navigator.MAP);
        FIRST_SCREENS.put("72", Navigator.MAP);
        FIRST_SCREENS.put("10", Navigator.SPEAKER_SESSIONS);
        FIRST_SCREENS.put("107", Navigator.moduleType107Screen);
        FIRST_SCREENS.put("14", Navigator.ATTENDEES_LIST);
        FIRST_SCREENS.put("35", Navigator.NOTES);
        FIRST_SCREENS.put("19", Navigator.GROUP);
        FIRST_SCREENS.put("39", MODULES + "photowall.PhotoWallFragment");
        FIRST_SCREENS.put(SPEAKERS, Navigator.SPEAKERS_LIST);
        FIRST_SCREENS.put("60", Navigator.SESSION_RATING);
        FIRST_SCREENS.put(ASK_QUESTION, Navigator.ASK_QUESTION);
        FIRST_SCREENS.put("61", Navigator.ASK_QUESTION);
        FIRST_SCREENS.put("64", MODULES + "notifications.NotificationsFragment");
        FIRST_SCREENS.put("78", MODULES + "notifications.NotificationsFragment");
        FIRST_SCREENS.put("65", MODULES + "messages.MessageListFragment");
        FIRST_SCREENS.put("91", MODULES + "leadtracking.LeadTabsFragment");
        FIRST_SCREENS.put("93", MODULES + "checkin.scan.CheckInFragment");
        FIRST_SCREENS.put("95", Navigator.ADD_MEETING_REQUEST);
        FIRST_SCREENS.put("99", MODULES + "web.FormFragment");
        FIRST_SCREENS.put("101", MODULES + "conversation.ConversationListFragment");
        FIRST_SCREENS.put("3", Navigator.WEB_PAGE); // a web page: the launcher's url
        FIRST_SCREENS.put("103", MODULES + "activityFeed1.ActivityFeedFragment");
        // module types the screens name in their analytics calls
        FIRST_SCREENS.put("1", MODULES + "news.NewsTabFragment");
        FIRST_SCREENS.put("21", MODULES + "info.VenueInfoFragment");
        FIRST_SCREENS.put("44", MODULES + "form.FormFragment");
        FIRST_SCREENS.put("54", Navigator.MAP_LIST);
        FIRST_SCREENS.put("70", MODULES + "conversation.ConversationListFragment");
        FIRST_SCREENS.put("90", MODULES + "profile.ProfileFragment");
        FIRST_SCREENS.put("100", MODULES + "discover.contacts.ContactsPanel");
        FIRST_SCREENS.put("92", MODULES + "scavengerhunt.ScavengerHuntFragment");
        FIRST_SCREENS.put("104", MODULES + "leaderboard.LeaderboardFragment");
        FIRST_SCREENS.put("105", MODULES + "voting.PollsFragment");
    }

    /**
     * The messages list's rows (module 65, MessageListFragment reads them with the user's id, the event's and the
     * app's): the messages to the user, of the event or of the app, not deleted, newest first.
     * A message names no speaker: "name" is empty, so the sender (or the event) titles it.
     */
    public static final String MESSAGES_QUERY = "SELECT messages.*, NULL AS name FROM messages"
            + " WHERE recipientuserid = ? AND (eventid = ? OR (IFNULL(eventid, '') = '' AND appid = ?))"
            + " AND IFNULL(deleted, '0') != '1' ORDER BY timestampcreated DESC";

    /** The first screen of a module type, or null for a type the app has no screen for. */
    public static String firstScreen(String moduleTypeId) {
        // A null id also gives null.
        return FIRST_SCREENS.get(moduleTypeId);
    }

    /** Opens the first screen of {@code moduleTypeId} with the intent's extras. */
    public static void launch(Activity activity, Intent intent, String moduleTypeId, String title) {
        String screen = firstScreen(moduleTypeId);
        if (screen == null) {
            // This text is no class name, so the check fails: for type 999 it logs and toasts "Not
            // in the build yet: moduletype 999".
            Navigator.isInBuild(activity, "moduletype " + moduleTypeId);
            return;
        }
        // Set here as well, so that an intent built by the caller also carries the type.
        intent.putExtra("moduletypeid", moduleTypeId);
        Navigator.open(activity, intent, screen, title);
    }

    /** The intent that opens the module of a {@code launchers} row: its id, event, title and type as extras. */
    public static Intent intentFor(DbRow launcher) {
        Intent intent = new Intent();
        intent.putExtra("launcherid", launcher.get("id"));
        intent.putExtra("eventid", launcher.get("eventid"));
        intent.putExtra("title", launcher.get("title"));
        intent.putExtra("groupid", launcher.get("groupid"));
        if (Navigator.GROUP.equals(firstScreen(launcher.get("moduletypeid")))) intent.putExtra("typeid", launcher.get("groupid")); // the group screen reads its group as typeid
        intent.putExtra("moduletypeid", launcher.get("moduletypeid"));
        intent.putExtra("url", launcher.get("url"));
        // This is null for a type without a screen. Navigator.intentFor overwrites clazz with the
        // route in any case.
        intent.putExtra("clazz", firstScreen(launcher.get("moduletypeid")));
        return intent;
    }

    public static void launch(Activity activity, DbRow launcher) {
        launch(activity, intentFor(launcher), launcher.get("moduletypeid"), launcher.get("title"));
    }
}
