/*
 * Handles swipe-to-dismiss on the notes list: only rows holding an Attendee can be swiped, and a
 * swipe asks for confirmation before anything is deleted. Yes closes the dialog and passes the
 * note to the fragment's deleteNote. No closes it and resets the fragment's touch handler.
 */
package com.melvovio.app.modules.notes;

import android.view.View;
import android.widget.ListView;

import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.SwipeTouchListener;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.ConfirmDialog;

/** A note swiped off the list is deleted once the user confirms; otherwise it goes back in place. */
class NoteDismissCallback implements SwipeTouchListener.DismissCallbacks
{
    final NotesFragment fragment;

    NoteDismissCallback(NotesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean canDismiss(int position)
    {
        // Any other item at that position, or none, gives false, so that row cannot be swiped.
        return this.fragment.getListView().getItemAtPosition(position) instanceof Attendee;
    }

    @Override
    public void onDismiss(ListView listView, int[] positions)
    {
        // Only the first dismissed position is used. The note is final so that the dialog
        // callbacks can still reach it after onDismiss returns.
        final Attendee note = (Attendee) listView.getItemAtPosition(positions[0]);
        AlertDialogs.showConfirm(this.fragment.getActivity(), false, "", LocalizedText.getLocalized("note_alert_message_delete"),
                LocalizedText.getLocalized("general_alert_button_yes"), LocalizedText.getLocalized("general_alert_button_no"),
                new ConfirmDialog.IPositiveButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, ConfirmDialog dialog) {
                        dialog.dismiss();
                        fragment.deleteNote(note);
                    }
                },
                new ConfirmDialog.INegativeButtonClickListener() {
                    @Override
                    public void onNegativeClick(View view, ConfirmDialog dialog) {
                        dialog.dismiss();
                        fragment.touchHandler.reset();
                    }
                });
    }
}
