/*
 * Handles a tap on a session's agenda toggle, either adding the session to the user's agenda or
 * asking to remove it. It first derives minute strings and formatted start and end times from the
 * row, then branches on whether AgendaManager is enabled. If it is, adds are applied locally
 * through addAgendaLocally. Otherwise a network connection and a logged-in user with an id are
 * required, and adds go through requestAddToAgenda. Both branches block read-only agendas, check
 * conflicts, refuse full sessions and send removals to a confirmation dialog.
 */
package com.melvovio.app.modules.eventtimeline;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.modules.agenda.AgendaManager;
import com.melvovio.app.modules.agenda.AgendaRequest;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FormInputs;
import com.melvovio.app.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/* package */ class AgendaToggleClickListener implements View.OnClickListener
{
    private final SessionDetailFragment fragment;
    /**
     * The session row whose date, starttime, endtime, isfull and ismyagenda values are read and
     * updated.
     */
    private final DbRow session;
    /**
     * True when the tap should remove the session, false when it should add it.
     */
    private final boolean remove;
    private final SessionDetailFragment.AgendaViewHolder holder;

    /**
     * Instantiates a new Agenda toggle click listener.
     * @param fragment the fragment
     * @param row      the row
     * @param remove   the remove
     * @param holder   the holder
     */
    /* package */ AgendaToggleClickListener(final SessionDetailFragment fragment,
                                            final DbRow row,
                                            final boolean remove,
                                            final SessionDetailFragment.AgendaViewHolder holder)
    {
        this.fragment = fragment;
        this.session = row;
        this.remove = remove;
        this.holder = holder;
    }

    @Override
    public void onClick(View view)
    {
        fragment.showLoading();
        final String date = session.get("date");
        final String start = session.get("starttime");
        final String end = session.get("endtime");
        // Colons become "h" so both "10:30" and "10h30" split to ["10", "30"], giving the minutes
        // "30"; a time with neither separator yields one element and index 1 throws
        // ArrayIndexOutOfBoundsException.
        final String sessionStartHour = start.replace(":", "h").split("h")[1];
        final String sessionEndHour = end.replace(":", "h").split("h")[1];
        // The whole "10h30" string and its minute part are passed to AgendaRequest.formatTime, and
        // these formatted values are what every conflict check compares.
        final String formatStartHour = AgendaRequest.formatTime(start.replace(":", "h"), sessionStartHour);
        final String formatEndHour = AgendaRequest.formatTime(end.replace(":", "h"), sessionEndHour);
        final boolean isFull = session.get("isfull").equalsIgnoreCase("1");
        if(AgendaManager.getInstance().isEnabled())
        {
            if(AgendaManager.getInstance().isReadOnly())
            {
                Snackbar.make(view, LocalizedText.getLocalized("agenda_info_msg_not_allow_to_perform_this_action"), Snackbar.LENGTH_LONG).show();
                fragment.hideLoading();
            }
            else if (!remove)  // add
            {
                // With overlaps disallowed, a conflict stops the add and hands the conflicting
                // rows, along with this session, to confirmAgendaAction with the delete-previous
                // message.
                if(!AgendaManager.getInstance().isOverlapAllowed())
                {
                    if(AgendaManager.getInstance().hasConflict(date, formatStartHour, formatEndHour))
                    {
                        final List<DbRow> rows = AgendaManager.getInstance().getConflicts(date, formatStartHour, formatEndHour);
                        fragment.confirmAgendaAction(rows, true, LocalizedText.getLocalized("persprog_alert_message_already_scheduled_session_delete_prev"), session);
                        fragment.hideLoading();
                        return;
                    }
                }
                // Fullness is checked after the no-overlap conflict check, so a full session that
                // conflicts still reaches the replace dialog.
                if(isFull)
                {
                    Snackbar.make(view, LocalizedText.getLocalized("session_label_full"), Snackbar.LENGTH_LONG).show();
                    fragment.hideLoading();
                    return;
                }

                // With overlaps allowed, a conflict only shows a warning and the add continues.
                if(AgendaManager.getInstance().hasConflict(date, formatStartHour, formatEndHour))
                    Snackbar.make(view,LocalizedText.getLocalized("persprog_alert_message_already_scheduled_session"), Snackbar.LENGTH_LONG).show();

                // The flag is set on the row before addAgendaLocally and the rebind, so the holder
                // is drawn in the added state.
                session.values.put("ismyagenda", "1");
                fragment.addAgendaLocally(session, false);
                fragment.bindAgendaHolder(holder, session);
                fragment.agendaUpdated = true;
                fragment.finishWithResult(true);
            }
            else
            {
                // Removal is never applied directly: the single session is wrapped in a list and
                // passed to confirmAgendaChange with the remove message.
                final List<DbRow> sessions = new ArrayList<>();
                sessions.add(session);
                fragment.confirmAgendaChange(sessions, true, LocalizedText.getLocalized("agenda_remove_alert_message"), true, holder);
                fragment.hideLoading();
            }
        }
        else
        {
            // Without an enabled AgendaManager, changes need network access; with no network the
            // tap only shows the LOGIN_REQUIRED message.
            if (NetworkUtils.isNetworkAvailable(fragment.getActivity()))
            {
                if(AgendaManager.getInstance().isReadOnly())
                {
                    String msg = LocalizedText.getLocalized("agenda_info_msg_not_allow_to_perform_this_action");
                    Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
                    fragment.hideLoading();
                }
                else if (FormInputs.UserSession.getUser(fragment.getActivity()) != null && FormInputs.UserSession.getUser(fragment.getActivity()).get("id") != null)
                {
                    // Same add sequence as the enabled branch, except the session is sent through
                    // requestAddToAgenda instead of being stored locally.
                    if (!remove)  // add
                    {
                        if(!AgendaManager.getInstance().isOverlapAllowed())
                        {
                            if(AgendaManager.getInstance().hasConflict(date, formatStartHour, formatEndHour))
                            {
                                final List<DbRow> rows = AgendaManager.getInstance().getConflicts(date, formatStartHour, formatEndHour);
                                fragment.confirmAgendaAction(rows, false, LocalizedText.getLocalized("persprog_alert_message_already_scheduled_session_delete_prev"), session);
                                fragment.hideLoading();
                                return;
                            }
                        }
                        if(isFull)
                        {
                            Snackbar.make(view, LocalizedText.getLocalized("session_label_full"), Snackbar.LENGTH_LONG).show();
                            fragment.hideLoading();
                            return;
                        }

                        if(AgendaManager.getInstance().hasConflict(date, formatStartHour, formatEndHour))
                        {
                            Snackbar.make(view, LocalizedText.getLocalized("persprog_alert_message_already_scheduled_session"), Snackbar.LENGTH_LONG).show();
                            fragment.hideLoading();
                        }

                        session.values.put("ismyagenda", "1");
                        fragment.requestAddToAgenda(session);
                        fragment.bindAgendaHolder(holder, session);
                        fragment.agendaUpdated = true;
                        fragment.finishWithResult(true);
                    }
                    else
                    {
                        final List<DbRow> sessions = new ArrayList<>();
                        sessions.add(session);
                        fragment.confirmAgendaChange(sessions, false, LocalizedText.getLocalized("agenda_remove_alert_message"), true, holder);
                    }
                }
                else
                {
                    // A missing user, or a user without an id, opens the login screen instead of
                    // changing the agenda.
                    fragment.openLogin();
                    fragment.hideLoading();
                }
            }
            else
            {
                Snackbar.make(view, LocalizedText.getLocalized(Constants.LOGIN_REQUIRED), Snackbar.LENGTH_LONG).show();
                fragment.hideLoading();
            }
        }
    }
}
