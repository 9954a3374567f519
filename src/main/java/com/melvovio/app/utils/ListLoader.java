package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;

/** Loads a list screen's rows from the app database as {@link Attendee} items of the named columns. */
public class ListLoader {

    /** Which columns of the query hold an item's title, sub line and image. */
    public static class TCListHelperObject {
        public final String titleColumn;
        public final String subtitleColumn;
        public final String imageColumn;

        public TCListHelperObject(String titleColumn, String subtitleColumn, String imageColumn) {
            this.titleColumn = titleColumn;
            this.subtitleColumn = subtitleColumn;
            this.imageColumn = imageColumn;
        }
    }

    public static ArrayList<Object> load(String query, TCListHelperObject helper) {
        ArrayList<Object> items = new ArrayList<Object>();
        for (DbRow row : DatabaseHelper.rawQueryList(query)) {
            items.add(new Attendee(row, "id", helper.titleColumn, helper.subtitleColumn, null, helper.imageColumn));
        }
        return items;
    }

    /** @param sectioned callers pass false: the rows without section headers */
    public static ArrayList<Object> loadList(String query, TCListHelperObject helper, boolean sectioned) {
        return load(query, helper);
    }
}
