package com.melvovio.app.utils;

import android.content.ContentValues;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.Cell;

/** The "add to / remove from my conference bag" cell of an item's detail; the bag is the confbag table. */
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

    private boolean inConfbag() {
        return DatabaseHelper.countWhere("confbag", "itemtable == '" + type.name() + "' AND tableid", itemId) > 0;
    }

    /** Shows whether the item is in the bag. */
    public void refresh() {
        cell.titleView.setText(LocalizedText.getLocalized(inConfbag() ? "confbag_action_remove" : "confbag_action_add"));
    }

    @Override
    public void onClick(View v) {
        if (inConfbag()) {
            DatabaseHelper.deleteWhere("confbag", "itemtable = ? AND tableid = ?", new String[]{type.name(), itemId});
        } else {
            ContentValues values = new ContentValues();
            values.put("itemtable", type.name());
            values.put("tableid", itemId);
            DatabaseHelper.insert("confbag", values);
        }
        Tracker.Analytics.track("confbag", type.name(), itemId);
        refresh();
    }
}
