/*
 * Opens AlertDialogs' confirm, message and list dialogs on a fresh TCActivity and clicks their
 * buttons and rows. Each callback adds an entry to a shared list, so the click order can be
 * checked.
 */
package com.melvovio.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.ListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogsTest {

    private Activity activity;

    /**
     * Callbacks add an entry here in click order. JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TCActivity.class).setup().get();
    }

    @Test
    public void confirmCallsBackOnEachButton() {
        // The positive listener adds "yes" and the negative one adds "no".
        ConfirmDialog dialog = AlertDialogs.showConfirm(activity, false, "", "Delete?", "Yes", "No",
                (view, d) -> calls.add("yes"), (view, d) -> calls.add("no"));
        assertEquals("Delete?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 and button2 are the platform ids of a dialog's positive and negative buttons.
        dialog.findViewById(android.R.id.button1).performClick();
        dialog.findViewById(android.R.id.button2).performClick();
        // Both callbacks ran once, in click order, and the first click did not stop the second.
        assertEquals(Arrays.asList("yes", "no"), calls);
    }

    @Test
    public void messageButtonWithoutListenerCloses() {
        ConfirmDialog dialog = AlertDialogs.showMessage(activity, false, "", "Saved");
        // No listener is given, yet the button still dismisses the dialog.
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listHandsTheEntryIdOrPosition() {
        List<ListItem> items = Arrays.asList(new ListItem(0, "English"), new ListItem(42, "Chat"));
        AlertDialog dialog = AlertDialogs.showList(activity, "Language", items, (which, item) -> calls.add(which + " " + item));
        // performItemClick takes the view, the position and the row id.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 1, 1);
        // The second entry yields 42, its ListItem id, not its position 1. For the first entry the
        // id and position are both 0.
        assertEquals(Arrays.asList("0 English", "42 Chat"), calls);
    }
}
