/*
 * Watches the status input. On every text change it invalidates the host activity's options menu
 * so the menu items are rebuilt for the new text. The other two callbacks do nothing.
 */
package com.melvovio.app.modules.profile;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

class StatusTextWatcher implements TextWatcher {

    final StatusFragment fragment;

    StatusTextWatcher(StatusFragment statusFragment) {
        this.fragment = statusFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Activity activity = fragment.getActivity();
        if(activity != null) activity.invalidateOptionsMenu();
    }
}
