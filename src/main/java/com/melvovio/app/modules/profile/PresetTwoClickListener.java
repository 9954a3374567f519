/*
 * Click handler for the second suggested status: it copies the suggestion's current text into the
 * fragment's status input and moves the cursor to the end.
 */
package com.melvovio.app.modules.profile;

import android.view.View;
import android.widget.TextView;

class PresetTwoClickListener implements View.OnClickListener {
    final StatusFragment fragment;
    final TextView view;

    PresetTwoClickListener(StatusFragment statusFragment, TextView suggestTwo) {
        this.fragment = statusFragment;
        this.view = suggestTwo;
    }
    @Override
    public void onClick(View v) {
        fragment.statusInput.setText(view.getText());
        fragment.statusInput.setSelection(fragment.statusInput.length());
    }
}
