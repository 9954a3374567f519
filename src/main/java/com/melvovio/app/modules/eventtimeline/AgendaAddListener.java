/*
 * Applies a confirmed agenda change when the positive button of a ConfirmDialog is pressed. The
 * constructor captures the fragment, the rows to process, two flags and a view holder.
 * onPositiveClick walks the rows, either removing each one locally or requesting a replace through
 * the fragment, updates the star icon, and finishes the fragment with a result before dismissing
 * the dialog.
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

/* package */ class AgendaAddListener implements ConfirmDialog.IPositiveButtonClickListener
{
    private final SessionDetailFragment fragment;
    private final boolean remove;
    /**
     * Raw list: each element is cast to DbRow in onPositiveClick, so an element of any other type
     * throws ClassCastException there.
     */
    private final List items;
    /**
     * Chooses for every row between removeAgendaLocally (true) and requestReplaceAgenda (false).
     */
    private final boolean fromList;
    private final SessionDetailFragment.AgendaViewHolder holder;

    /**
     * Instantiates a new Agenda add listener.
     *
     * @param fragment the fragment
     * @param remove   the remove
     * @param items    the items
     * @param fromList the from list
     * @param holder   the holder
     */
    /* package */ AgendaAddListener(final SessionDetailFragment fragment,
                                    final boolean remove,
                                    final List items,
                                    final boolean fromList,
                                    final SessionDetailFragment.AgendaViewHolder holder)
    {
        this.fragment = fragment;
        this.remove = remove;
        this.items = items;
        this.fromList = fromList;
        this.holder = holder;
    }

    @Override
    public void onPositiveClick(View view, ConfirmDialog dialog)
    {
        // The required-registration label changes only on the agenda path with registration
        // required, and only when not removing.
        if (fragment.fromAgenda && fragment.registrationRequired)
        {
            if (!remove)
                    fragment.updateRequiredLabel(fragment.registerButton, fragment.unregisterButton, fragment.tagContainer);
        }
        if (!remove)
            fragment.starImage.setImageDrawable(ViewHelper.getTintedDrawable(fragment.getActivity(),
                                                                        R.drawable.ic_star_empty,
                                                                        Color.parseColor("#d1d1d1")));
        // The content description is reset to the add label in both modes, while the icon itself
        // changes only when not removing.
        fragment.starImage.setContentDescription(LocalizedText.getLocalized("general_label_add_agenda"));
        for (Object item1 : items)
        {
            final DbRow item = (DbRow) item1;
            if (fromList)
                fragment.removeAgendaLocally(item, null);
            else
                fragment.requestReplaceAgenda(item, null);
            // Only on removal is the row's flag set to "0" and the holder rebound, so the shown
            // item takes the removed state.
            if (remove)
            {
                item.values.put("ismyagenda", "0");
                fragment.bindAgendaHolder(holder, item);
            }
        }
        fragment.agendaUpdated = true;
        fragment.finishWithResult(true);
        dialog.dismiss();
    }
}
