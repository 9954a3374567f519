package com.melvovio.app.utils;

/**
 * An entry of a list dialog: its id (0 when the entry is known by its title) and title.
 */
public class ListItem {

    private final int id;

    private final String title;

    public ListItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
