package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DatabaseHelper;

/**
 * Which modules an event has switched on.
 */
public class ModuleSettings {

    /** The event has an active launcher of the module type. */
    public static boolean isModuleActive(String eventId, String moduleTypeId) {
        return DatabaseHelper.countMatching("launchers", "eventid = ? AND moduletypeid = ? AND active != '0'", new String[] { eventId, moduleTypeId }) > 0;
    }
}
