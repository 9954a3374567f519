/*
 * Copies a checkbox's checked state onto one attendee: each time the box changes, the held item's
 * checked flag is set to the new value.
 */
package com.melvovio.app.modules.messages;

import android.widget.CompoundButton;

import com.melvovio.app.utils.Attendee;

class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MessageListFragment.TCListObjectAdapter adapter;
    final Attendee item;

    ItemCheckedChangeListener(MessageListFragment.TCListObjectAdapter adapter, Attendee item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.setChecked(isChecked);
    }
}
