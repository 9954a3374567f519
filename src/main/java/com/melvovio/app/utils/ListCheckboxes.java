/*
 * Shows each row as a check box and keeps its own copy of the checked keys. A check change updates
 * that copy and the row's Attendee, then hands the listener a fresh copy of the checked keys. Rows
 * must be Attendee objects, since getView casts every item.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows ({@link Attendee}, keyed "type:id") with a check box each; every change hands the keys
 * of the checked rows to the listener.
 */
public class ListCheckboxes extends ArrayAdapter<Object> {

    public interface onCheckboxClickListener {
        void onCheckboxClick(List<String> selectedIds);
    }

    private final List<String> selected;
    private final onCheckboxClickListener listener;

    public ListCheckboxes(Context context, List<Object> items, List<String> selected, onCheckboxClickListener listener) {
        super(context, 0, items);
        // Copied, so toggling boxes never changes the caller's list.
        this.selected = new ArrayList<String>(selected);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Attendee item = (Attendee) getItem(position);
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(getContext());
        // Cleared before setChecked, because a recycled box would otherwise fire the previous
        // row's listener and change that row's selection.
        box.setOnCheckedChangeListener(null);
        box.setText(item.getTitle());
        box.setChecked(selected.contains(item.getKey()));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Removing first keeps each key in the list at most once when a box is checked
                // again.
                selected.remove(item.getKey());
                if (checked) selected.add(item.getKey());
                item.setChecked(checked);
                listener.onCheckboxClick(new ArrayList<String>(selected));
            }
        });
        return box;
    }
}
