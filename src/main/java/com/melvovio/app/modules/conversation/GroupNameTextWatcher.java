/*
 * Forwards each change in the group name text to CreateGroupFragment.updateSaveItemVisibility so
 * the save item can follow the current name as it is typed; the before and after callbacks do
 * nothing.
 */
package com.melvovio.app.modules.conversation;

import android.text.Editable;
import android.text.TextWatcher;

class GroupNameTextWatcher implements TextWatcher {
    final CreateGroupFragment fragment;

    GroupNameTextWatcher(CreateGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.updateSaveItemVisibility();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
