package com.melvovio.app.modules.messages;

import android.view.View;
import android.widget.EditText;

import com.melvovio.app.BaseFragment;

/** A screen where a message is written: its input field and the button that sends it. */
public abstract class MessageComposer extends BaseFragment {

    EditText messageInput;
    View sendButton;

    /** Finds the input and the button in the screen's view and follows the input's text, from its starting text on. */
    void bindComposer(View view, int inputId, int buttonId) {
        messageInput = view.findViewById(inputId);
        sendButton = view.findViewById(buttonId);
        messageInput.addTextChangedListener(new InputTextWatcher(this));
        sendButton.setEnabled(messageInput.getText().length() > 0);
    }
}
