/*
 * Listener for the email dialog that sends the fragment's notes after an email is saved.
 */
package com.melvovio.app.modules.notes;

import com.melvovio.app.modules.favorites.email.EmailDialog;
import com.melvovio.app.utils.FormInputs.UserSession;

class EmailDialogCallback implements EmailDialog.EmailDialogListener
{
    final NotesFragment fragment;

    EmailDialogCallback(NotesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onEmailSaved()
    {
        // The email is read again from the session, so sendNotes runs only if a non-null email is
        // stored.
        if (UserSession.getEmail(this.fragment.getActivity().getApplicationContext()) != null) {
            this.fragment.sendNotes();
        }
    }
}
