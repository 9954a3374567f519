/*
 * Handles the confirm button of a dialog that takes one or more rows off the user's agenda for a
 * session shown in SessionDetailFragment. It first resets the fragment's star icon to the empty,
 * grey-tinted state with the "add to agenda" description. It then marks each row with ismyagenda
 * "0" and hands it to the fragment, either to drop it locally or to request a replacement,
 * depending on the mode fixed at construction.
 */
package com.melvovio.app.modules.eventtimeline;

import android.graphics.Color;
import android.view.View;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.ConfirmDialog;

import java.util.List;

/* package */ class AgendaRemoveListener implements ConfirmDialog.IPositiveButtonClickListener
{
    private final SessionDetailFragment fragment;
    /**
     * Raw list; each element is cast to DbRow in onPositiveClick, so any other element type throws
     * ClassCastException there.
     */
    private final List items;
    /**
     * True routes every row to removeAgendaLocally, false routes every row to
     * requestReplaceAgenda; the choice never varies per row.
     */
    private final boolean removeMode;
    private final DbRow session;

    /**
     * Instantiates a new Agenda remove listener.
     * @param fragment   the fragment
     * @param items      the items
     * @param removeMode the remove mode
     * @param session    the session
     */
    /* package */ AgendaRemoveListener(final SessionDetailFragment fragment, final List items, final boolean removeMode, final DbRow session)
    {
        this.fragment = fragment;
        this.items = items;
        this.removeMode = removeMode;
        this.session = session;
    }

    @Override
    public void onPositiveClick(View view, ConfirmDialog dialog)
    {
        fragment.starImage.setImageDrawable(ViewHelper.getTintedDrawable(fragment.getActivity(),
                                                                         R.drawable.ic_star_empty,
                                                                         Color.parseColor("#d1d1d1")));
        fragment.starImage.setContentDescription(LocalizedText.getLocalized("general_label_add_agenda"));
        for (Object item1 : items)
            {
            final DbRow item = (DbRow) item1;
            // The flag is cleared on the row before it is passed on, so both fragment methods
            // receive the row already marked as off the agenda.
            item.values.put("ismyagenda", "0");
            if (removeMode)
                    {
                fragment.removeAgendaLocally(item, session);
                }
            else
                    {
                fragment.requestReplaceAgenda(item, session);
                }
            dialog.dismiss();
            }
    }
}
