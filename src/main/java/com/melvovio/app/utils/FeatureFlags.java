package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.HashMap;

/**
 * Which modules (launchers of a module type) an event has, their launcher ids and titles, and the
 * module types of the lists the app links to.
 */
public class FeatureFlags {

    // names of lists (and their tables) whose module type the app looks up
    public static final String places = "places";
    public static final String attendees = "attendees";
    public static final String sponsors = "sponsors";
    public static final String speakers = "speakers";
    public static final String exhibitors = "exhibitors";
    public static final String placeTable = places;
    public static final String contactTable = attendees;
    public static final String sponsorTable = sponsors;
    public static final String speakerTable = speakers;
    public static final String exhibitorTable = exhibitors;

    // module types
    public static final String checkin = "93";
    public static final String MODULE_TYPE_AGENDA = "10";
    public static final String MEETING_REQUESTS = "95";
    public static final String EVENT_TYPE = "103";
    public static final String hideCheckinMenu = "hidecheckinmenu";

    // module types of the launchers a chat message can share, in the order they are offered
    public static final String chatShareFirst = "10";
    public static final String chatShareSecond = "40";
    public static final String chatShareThird = "2";
    public static final String chatShareFourth = "19";
    public static final String chatShareFifth = "14";
    public static final String chatShareSixth = "107";

    /** Module type id by list name. */
    public static final HashMap<String, String> moduleTypes = new HashMap<>();
    public static final HashMap<String, String> moduleTypeIds = moduleTypes;

    static {
        ensureModuleTypes(moduleTypes);
    }

    public static void ensureModuleTypes(HashMap<String, String> types) {
        types.putIfAbsent("sessions", "10");
        types.putIfAbsent(exhibitors, "2");
        types.putIfAbsent(attendees, "14");
        types.putIfAbsent(sponsors, "19");
        types.putIfAbsent(speakers, "40");
    }

    private static String currentEvent() {
        return Event.getInstance().getId();
    }

    /** The event's first active launcher of the module type (an empty row when it has none). */
    private static DbRow launcher(String moduleTypeId, String eventId) {
        return DatabaseHelper.queryFirstMatching("launchers", "moduletypeid = ? AND eventid = ? AND active != '0'", new String[] { moduleTypeId, String.valueOf(eventId) });
    }

    public static boolean isEnabled(String moduleTypeId, String eventId) {
        return launcher(moduleTypeId, eventId).has("id");
    }

    public static boolean isEnabled(String moduleTypeId) {
        return isEnabled(moduleTypeId, currentEvent());
    }

    public static boolean isAllowed(String moduleTypeId) {
        return isEnabled(moduleTypeId);
    }

    public static boolean isModuleEnabled(String moduleTypeId) {
        return isEnabled(moduleTypeId);
    }

    public static boolean isModuleEnabled(String moduleTypeId, String eventId) {
        return isEnabled(moduleTypeId, eventId);
    }

    public static boolean isModuleEnabledForEvent(String moduleTypeId, String eventId) {
        return isEnabled(moduleTypeId, eventId);
    }

    public static boolean isModuleEnabledFor(String moduleTypeId, String eventId) {
        return isEnabled(moduleTypeId, eventId);
    }

    public static boolean isModuleActive(String moduleTypeId, String eventId) {
        return isEnabled(moduleTypeId, eventId);
    }

    public static boolean isFeatureEnabled(String moduleTypeId, String eventId) {
        return isEnabled(moduleTypeId, eventId);
    }

    /** The launcher id of the event's module of that type, or "" when it has none. */
    public static String getLauncherId(String moduleTypeId, String eventId) {
        return launcher(moduleTypeId, eventId).get("id");
    }

    public static String findLauncherId(String moduleTypeId, String eventId) {
        return getLauncherId(moduleTypeId, eventId);
    }

    /** The module's path in analytics: its launcher's id. */
    public static String getModulePath(String moduleTypeId, String eventId) {
        return getLauncherId(moduleTypeId, eventId);
    }

    public static String getModuleId(String moduleTypeId, String eventId) {
        return getLauncherId(moduleTypeId, eventId);
    }

    /** The title of the event's module of that type, or "" when it has none. */
    public static String getModuleTitle(String moduleTypeId, String eventId) {
        return launcher(moduleTypeId, eventId).get("title");
    }

    /** The title a link to the event's module of that type opens its screen with. */
    public static String getModuleLink(String moduleTypeId, String eventId) {
        return getModuleTitle(moduleTypeId, eventId);
    }

    public static String resolve(String moduleTypeId, String eventId) {
        return getModuleTitle(moduleTypeId, eventId);
    }

    public static String getSortedTitle(String moduleTypeId, String eventId) {
        return getModuleTitle(moduleTypeId, eventId);
    }

    /** The title of the module showing a table's rows. */
    public static String getTypeTitle(String table, String eventId) {
        String moduleTypeId = moduleTypes.get(table);
        return moduleTypeId == null ? "" : getModuleTitle(moduleTypeId, eventId);
    }

    /** Attendees are not all on the device (the event's attendee settings say offlineattendees = 0). */
    public static boolean isAttendeeLimited(String eventId) {
        return DatabaseHelper.findFirst("attendeessettings", "eventid", eventId).get("offlineattendees").equals("0");
    }

    public static boolean requiresSearch(String eventId) {
        return isAttendeeLimited(eventId);
    }

    public static boolean isAttendeeLookupEnabled(String eventId) {
        return isAttendeeLimited(eventId);
    }

    /** True when a setting's value is the expected one (e.g. "1" for on). */
    public static boolean matches(String expected, String value) {
        return expected.equals(value);
    }
}
