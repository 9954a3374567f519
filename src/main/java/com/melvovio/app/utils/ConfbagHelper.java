package com.melvovio.app.utils;

import android.content.ContentValues;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.Cell;

/**
 * The "add to / remove from my favourites" cell of an item's detail. Favourites are rows of the personal
 * table (table_value: the item's table, tableid); a change is kept unsynced (synced 0) until it is sent,
 * and a removed favourite stays marked deleted for that sync.
 */
public class ConfbagHelper implements View.OnClickListener {

    public enum Type { session, exhibitor, attendee, speaker }

    private final Type type;
    private final String itemId;
    private final Cell cell;
    private String launcherId;

    public ConfbagHelper(Fragment fragment, View rootView, Type type, String itemId, String eventId, String documentLink) {
        this.type = type;
        this.itemId = itemId;
        this.cell = ViewHelper.addActionCell(rootView, "", this, null);
        refresh();
    }

    public void setLauncherId(String launcherId) {
        this.launcherId = launcherId;
    }

    public void setAgendaLauncherId(String launcherId) {
        this.launcherId = launcherId;
    }

    private String table() {
        return type.name() + "s";
    }

    private boolean inConfbag() {
        return DatabaseHelper.countMatching("personal", "table_value = ? AND tableid = ? AND COALESCE(deleted, '0') != '1'", new String[]{table(), itemId}) > 0;
    }

    /** Shows whether the item is in the bag. */
    public void refresh() {
        cell.titleView.setText(LocalizedText.getLocalized(inConfbag() ? "confbag_action_remove" : "confbag_action_add"));
    }

    @Override
    public void onClick(View v) {
        ContentValues values = new ContentValues();
        values.put("deleted", inConfbag() ? "1" : "0");
        values.put("synced", "0");
        if (DatabaseHelper.updateWhereArgs("personal", values, "table_value = ? AND tableid = ?", new String[]{table(), itemId}) == 0) {
            values.put("table_value", table());
            values.put("tableid", itemId);
            DatabaseHelper.insert("personal", values);
        }
        Tracker.Analytics.track("confbag", type.name(), itemId);
        refresh();
    }
}
