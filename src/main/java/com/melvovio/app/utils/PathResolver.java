package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the app's own links ("path:" links in web pages and chat messages, e.g.
 * "launcherId:6001/detailId:42" or "/launcherId:6001"): the module of the launcher, or the detail
 * screen of the item in it.
 */
public class PathResolver {

    /** Detail screen, table and title key by the launcher's module type. */
    private static final Map<String, String[]> DETAILS = new HashMap<>();

    static {
        DETAILS.put("2", new String[] { Navigator.EXHIBITOR_DETAIL, "exhibitors", "exhibitor_title_detail" });
        DETAILS.put("10", new String[] { Navigator.SESSION_DETAIL, "sessions", "session_title_detail" });
        DETAILS.put("107", DETAILS.get("10"));
        DETAILS.put("95", DETAILS.get("10")); // a meeting is a session of the user's program
        DETAILS.put("14", new String[] { Navigator.attendeeDetail, "attendees", "attendee_title_detail" });
        DETAILS.put("19", new String[] { Navigator.DETAIL, "sponsors", "catalog_title_detail" });
        DETAILS.put("40", new String[] { Navigator.SPEAKER_DETAIL, "speakers", "speaker_title_detail" });
        DETAILS.put("54", new String[] { Navigator.PLACE_DETAIL, "places", "place_title_detail" });
        DETAILS.put("21", new String[] { Navigator.VENUE_INFO, "venues", "venue_title_detail" });
    }

    /** The value of "key:value" in the path, or null. */
    private static String value(String path, String key) {
        for (String part : path.split("/")) {
            if (part.startsWith(key + ":")) return part.substring(key.length() + 1);
        }
        return null;
    }

    public static boolean hasLauncherId(String path) {
        return !StringUtils.isEmpty(getLauncherId(path));
    }

    public static String getLauncherId(String path) {
        return path == null ? null : value(path, "launcherId");
    }

    public static String getDetailId(String path) {
        return path == null ? null : value(path, "detailId");
    }

    /** The screen the path opens, or null when its launcher is unknown. */
    public static Navigator.NavigationObject resolve(Context context, String path) {
        if (!hasLauncherId(path)) return null;
        DbRow launcher = DatabaseHelper.findFirst("launchers", "id", getLauncherId(path));
        if (!launcher.has("id")) return null;
        Intent intent = ModuleLauncher.intentFor(launcher);
        String detailId = getDetailId(path);
        String[] detail = DETAILS.get(launcher.get("moduletypeid"));
        if (StringUtils.isEmpty(detailId) || detail == null) {
            return new Navigator.NavigationObject(intent.getStringExtra("clazz"), intent, launcher.get("title"));
        }
        intent.putExtra("id", detailId);
        DbRow row = DatabaseHelper.findFirst(detail[1], "id", detailId);
        intent.putExtra("name", row.get("name"));
        intent.putExtra("description", row.get("description"));
        return new Navigator.NavigationObject(detail[0], intent, LocalizedText.getLocalized(detail[2]));
    }
}
