/*
 * Lists rows that each pair a text label with a switch. Each row binds a listener carrying its
 * view and item id, and every toggle is sent to the subclass's onSwitchChanged. Subclasses can
 * call showLoading on a row while a change is pending and showSwitch to restore it.
 */
package com.melvovio.app.utils.switchview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.dabpumps.d_events.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SwitchAdapter extends ArrayAdapter<SwitchAdapter.SwitchObject> {

    /**
     * Refers to the same list handed to the ArrayAdapter constructor, not a copy.
     */
    private List<SwitchObject> items = new ArrayList<>();

    public SwitchAdapter(Context context, List<SwitchObject> items) {
        super(context, R.layout.cell_switchview, items);
        this.items = items;
    }



    /**
     * Undoes showLoading by hiding the spinner, showing the switch and turning touch back on.
     */
    public void showSwitch(View v){
        v.findViewById(R.id.loadingIndicator).setVisibility(View.GONE);
        v.findViewById(R.id.switchView).setVisibility(View.VISIBLE);

        v.setEnabled(true);
        v.setClickable(true);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a new cell, so every listener below is tied to that new view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_switchview, null);


        Object item = getItem(position);
        if (item instanceof SwitchObject) {
            SwitchObject obj = (SwitchObject) item;

            ((TextView) view.findViewById(R.id.text)).setText(obj.getText());

            SwitchCompat s = view.findViewById(R.id.switchView);
            // The checked state is set before the listener is attached, so this initial state does
            // not reach onSwitchChanged.
            s.setChecked(obj.checked);

            s.setOnCheckedChangeListener(new CheckChangedListener(view, obj.getId()));
            return view;
        }

        // Items that are not SwitchObject get an empty placeholder view.
        return new View(getContext());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Disables the row and swaps the switch for a spinner, so no further toggles arrive while a
     * change is pending.
     */
    public void showLoading(View v){
        v.setEnabled(false);
        v.setClickable(false);

        v.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);
        v.findViewById(R.id.switchView).setVisibility(View.GONE);
    }

    /**
     * Receives the row view as well, so an implementation can call showLoading and showSwitch on
     * it.
     */
    protected abstract void onSwitchChanged(View v, String id, boolean isChecked);

    /**
     * Keeps the row view and item id so each toggle can be reported with the row it came from.
     */
    protected class CheckChangedListener implements CompoundButton.OnCheckedChangeListener {

        private View view;
        private String switchId;

        public CheckChangedListener(View v, String id) {
            view = v;
            switchId = id;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onSwitchChanged(view, switchId, isChecked);
        }
    }

    public static class SwitchObject{
        private String id, text;
        /**
         * Read directly by getView to set the switch's starting state.
         */
        private boolean checked;

        public SwitchObject(String id, String text, boolean checked) {
            this.id = id;
            this.text = text;
            this.checked = checked;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }
}
