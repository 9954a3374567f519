/*
 * Dialog that asks for an email address and prefills the saved one. OK validates the input, stores
 * it in UserSession, closes, starts a notes sync and notifies the optional listener, while an
 * invalid address shows a toast and keeps the dialog open. Cancel closes it and, when a confirm
 * message key is set, asks a yes/no question whose negative answer reopens this dialog through
 * ReopenDialogListener.
 */
package com.melvovio.app.modules.favorites.email;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.melvovio.app.modules.notes.NotesApi;
import com.melvovio.app.utils.EmailValidator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.ConfirmDialog;

public class EmailDialog extends ConfirmDialog implements ConfirmDialog.IPositiveButtonClickListener, ConfirmDialog.INegativeButtonClickListener {

    private String confirmMessage;
    private String savedEmail;
    private EmailDialogListener listener;

    /**
     * confirmMessage is a localization key; when it is null or empty, Cancel just closes without
     * asking.
     */
    public EmailDialog(final Context context, final EmailDialogListener listener, String confirmMessage) {
        super(context, true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        this.confirmMessage = confirmMessage;
    }

    @Override
    public void onPositiveClick(View theButton, final ConfirmDialog theElement) {
        // Invalid input goes to the else branch, so the dialog stays open and the user can correct
        // the address.
        if (EmailValidator.isValid(getInputText())) {
            UserSession.saveEmail(context.getApplicationContext(), getInputText());
            dismiss();
            // The sync starts only after the email is saved and the dialog dismissed; the listener
            // may be null and is then skipped.
            NotesApi.syncNotes(context);
            if (listener != null) {
                listener.onEmailSaved();
            }
        } else {
            Toast.makeText(context, LocalizedText.getLocalized("form_error_invalid_email"), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onNegativeClick(View theButton, final ConfirmDialog theElement) {
        dismiss();

        if (!StringUtils.isEmpty(confirmMessage)) {
            // The confirm has an empty title and yes/no buttons; only a negative handler is
            // supplied, and it calls show() again on this dialog.
            ReopenDialogListener listener = new ReopenDialogListener(this);
            AlertDialogs.showConfirm(context, false, "", LocalizedText.getLocalized(confirmMessage), LocalizedText.getLocalized("general_alert_button_yes"),
                    LocalizedText.getLocalized("general_alert_button_no"), null, listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(LocalizedText.getLocalized("general_dialog_title_enter_email"));
        setLabel(LocalizedText.getLocalized("general_label_email"));
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // A null saved email leaves the field as the base dialog sets it up.
        savedEmail = UserSession.getSavedEmail(getContext().getApplicationContext());

        if (savedEmail != null) {
            setText(savedEmail);
        }

        setPositiveText(LocalizedText.getLocalized("general_alert_button_ok"));
        setNegativeText(LocalizedText.getLocalized("general_alert_button_cancel"));

        setPositiveListener(this);
        setNegativeListener(this);

        super.onCreate(savedInstanceState);
    }

    public interface EmailDialogListener {
        void onEmailSaved();
    }
}
