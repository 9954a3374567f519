package com.melvovio.app.utils;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.List;

/** The items linked to a detail's item (linkedobject rows): one cell each, opening the linked item's screen. */
public class LinkedItemsHelper {

    /** Cells for the items linked to this one, other than forms (which {@link #addLinkedForms} shows). */
    public static void addLinkedItems(Fragment fragment, View rootView, String table, String id) {
        List<DbRow> rows = DatabaseHelper.queryRaw("Select * from linkedobject where originitemid = ? AND destinationtable != 'forms'", new String[]{id});
        addCells(fragment, rootView, rows);
    }

    public static void bind(Fragment fragment, View rootView, String table, String id) {
        addLinkedItems(fragment, rootView, table, id);
    }

    /** Cells for the linked forms (rows of linkedobject joined with their form's title). */
    public static void addLinkedForms(Fragment fragment, View rootView, List<DbRow> rows, boolean fromAgenda) {
        addCells(fragment, rootView, rows);
    }

    private static void addCells(final Fragment fragment, View rootView, List<DbRow> rows) {
        for (final DbRow row : rows) {
            final String title = row.hasValue("title") ? row.getValue("title") : row.getValue("displayname");
            final String route = routeOf(row.getValue("destinationtable"));
            ViewHelper.addActionCell(rootView, title, route == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", row.getValue("destinationitemid"));
                    Navigator.open(fragment.getActivity(), intent, route, title);
                }
            }, null);
        }
    }

    /** The screen of a linked item's table (forms when the row names none: the linked forms' query has no table). */
    private static String routeOf(String table) {
        if ("sessions".equals(table)) return Navigator.SESSION_DETAIL;
        if ("forms".equals(table) || table == null) return Navigator.SCREEN_FORM;
        return null;
    }
}
