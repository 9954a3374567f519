package com.melvovio.app.modules.invites;

import android.content.Context;
import android.os.Handler;

/**
 * A search field's listener served by {@link AttendeeSearchTask}: the event its screen shows, the screen's context
 * and the handler told (message 1) once the attendees found are stored.
 */
public interface AttendeeSearchListener {

    String getEventId();

    Context getContext();

    Handler getHandler();
}
