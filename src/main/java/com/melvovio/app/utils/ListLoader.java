package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * Turns the rows of a list query into the lists' row objects ({@link Attendee}): which columns give a
 * row's text, lines and image is said by a {@link TCListHelperObject}; the {@code id} column is the row's key.
 */
public class ListLoader {

    /** The columns a list row is made of (null: none). */
    public static class TCListHelperObject {
        final String text, sub1, sub2, premium, image, sectionColumn;
        final boolean checkable;

        public TCListHelperObject(String text, String sub1, String sub2, String premium, String image, boolean checkable, String sectionColumn) {
            this.text = text;
            this.sub1 = sub1;
            this.sub2 = sub2;
            this.premium = premium;
            this.image = image;
            this.checkable = checkable;
            this.sectionColumn = sectionColumn;
        }

        public TCListHelperObject(String text, String sub1, String image, boolean checkable) {
            this(text, sub1, null, null, image, checkable, null);
        }

        /** A row of a title, a sub line and an image. */
        public TCListHelperObject(String text, String sub1, String image) {
            this(text, sub1, null, null, image, false, null);
        }
    }

    public static ArrayList<Object> load(String query, TCListHelperObject helper) {
        return load(query, helper, false);
    }

    /** The rows of {@code query} as list rows; {@code escapeHtml}: texts with their HTML escaped. */
    public static ArrayList load(String query, TCListHelperObject helper, boolean escapeHtml) {
        ArrayList<Object> items = new ArrayList<Object>();
        for (DbRow row : DatabaseHelper.rawQueryList(query)) {
            Attendee item = new Attendee(row.getString("id"), value(row, helper.text, escapeHtml), value(row, helper.sub1, escapeHtml),
                    value(row, helper.sub2, escapeHtml), value(row, helper.image, false));
            item.setKey(row.getString("id"));
            item.premium = helper.premium != null && row.has(helper.premium);
            item.checkable = helper.checkable;
            if (helper.sectionColumn != null) item.setSection(row.getString(helper.sectionColumn));
            items.add(item);
        }
        return items;
    }

    /** As {@link #load(String, TCListHelperObject, boolean)}; {@code sectioned}: a letter before the rows whose text starts with it. */
    public static ArrayList<Object> load(String query, TCListHelperObject helper, boolean sectioned, boolean escapeHtml) {
        ArrayList<Object> items = new ArrayList<Object>();
        String letter = null;
        for (Object item : load(query, helper, escapeHtml)) {
            String header = LetterUtils.getSectionHeader(((Attendee) item).getTitle());
            if (sectioned && !header.equals(letter)) items.add(letter = header);
            items.add(item);
        }
        return items;
    }

    private static String value(DbRow row, String column, boolean escapeHtml) {
        return column == null ? null : row.getString(column, escapeHtml);
    }

    /** @param sectioned callers pass false: the rows without section headers */
    public static ArrayList<Object> loadList(String query, TCListHelperObject helper, boolean sectioned) {
        return load(query, helper);
    }
}
