package com.melvovio.app.modules.messages;

import android.text.Editable;
import android.text.TextWatcher;

class InputTextWatcher implements TextWatcher {
    final MessageComposer owner;

    /**
     * Creates a watcher that follows the text of the owner's input field.
     *
     * @param owner the screen holding the input field and the button
     */
    InputTextWatcher(MessageComposer owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(owner.messageInput.getText().length() > 0) {
            owner.sendButton.setEnabled(true);
        } else {
            owner.sendButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
