package com.melvovio.app.modules.agenda;

import com.melvovio.app.utils.FeatureFlags;

/**
 * The user's agenda settings of the current event (provisional: issue 12 owns this class).
 */
public class AgendaManager {

    private static AgendaManager instance;

    public static synchronized AgendaManager getInstance() {
        if (instance == null) {
            instance = new AgendaManager();
        }
        return instance;
    }

    /** The event has a "My agenda" module (type 107). */
    public boolean isEnabled() {
        return FeatureFlags.isEnabled("107");
    }
}
