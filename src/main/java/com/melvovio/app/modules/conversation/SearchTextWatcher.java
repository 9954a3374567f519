package com.melvovio.app.modules.conversation;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher that asks the owning ConversationFragment to refresh its send button on every text
 * change. The before and after hooks do nothing.
 */
class SearchTextWatcher implements TextWatcher {
	final ConversationFragment owner;

	SearchTextWatcher(ConversationFragment owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		owner.updateSendButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
