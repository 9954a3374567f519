package com.melvovio.app.modules.agenda;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.List;

/** The event's agenda settings (agendasettings) and the sessions of my agenda that clash with a time slot. */
public class AgendaManager {

    private static AgendaManager instance;

    public static synchronized AgendaManager getInstance() {
        if (instance == null) instance = new AgendaManager();
        return instance;
    }

    private DbRow settings() {
        return DatabaseHelper.findFirst("agendasettings", "eventid", Event.getCurrent().getId());
    }

    /** My agenda is kept on the device only (storelocally). */
    public boolean isLocalMode() {
        return "1".equals(settings().getValue("storelocally"));
    }

    public boolean isAgendaReadOnly() {
        return "1".equals(settings().getValue("myagendareadonly"));
    }

    public boolean isReadOnly() {
        return isAgendaReadOnly();
    }

    public boolean allowsConflicts() {
        return !"1".equals(settings().getValue("notallowparallelsessions"));
    }

    public boolean isOverlapAllowed() {
        return allowsConflicts();
    }

    /** Sessions can be added to a registrant's agenda on the server: someone is signed in. */
    public boolean canRegister() {
        return UserSession.isLoggedIn(TCApplication.getInstance());
    }

    public boolean isEnabled() {
        return canRegister() || isLocalMode();
    }

    /** The sessions of my agenda on that date whose time overlaps start-end. */
    public List<DbRow> getConflicts(String date, String start, String end) {
        String table = isLocalMode() ? "myagendalocally" : "myagenda";
        return DatabaseHelper.queryRaw("Select sessions.* from sessions INNER JOIN " + table + " ON " + table + ".sessionid == sessions.id"
                + " WHERE sessions.date = ? AND sessions.starttime < ? AND sessions.endtime > ?", new String[]{date, end, start});
    }

    public boolean hasConflict(String date, String start, String end) {
        return getConflicts(date, start, end).size() > 0;
    }
}
