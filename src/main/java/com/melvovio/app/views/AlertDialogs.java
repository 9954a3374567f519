/*
 * Builds and shows the app's dialogs. Every confirm and message variant funnels into showConfirm,
 * which creates a ConfirmDialog, shows it and returns it. List dialogs and time pickers use the
 * platform AlertDialog and TimePickerDialog directly. Many public methods are aliases that forward
 * to one another with the same or fewer arguments, so a change of behaviour belongs in
 * showConfirm, showList or the time pickers. withAlpha is a separate colour helper.
 */
package com.melvovio.app.views;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.DateFormat;

import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.Calendar;
import java.util.List;

/**
 * The app's message, confirm, list and time dialogs.
 */
public class AlertDialogs {

    public interface ListItemClickListener {
        /** @param which the entry's id, or its position when the entries have no ids */
        void onItemClick(int which, String item);
    }

    /**
     * Every confirm and message variant ends here; the dialog is shown before it is returned, so
     * callers get an open dialog that they can dismiss.
     */
    public static ConfirmDialog showConfirm(Context context, boolean cancelable, String title, String message,
                                            String positiveText, String negativeText,
                                            ConfirmDialog.IPositiveButtonClickListener positiveListener,
                                            ConfirmDialog.INegativeButtonClickListener negativeListener) {
        ConfirmDialog dialog = new ConfirmDialog(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog showConfirmDialog(Context context, boolean cancelable, String title, String message,
                                                  String positiveText, String negativeText,
                                                  ConfirmDialog.IPositiveButtonClickListener positiveListener,
                                                  ConfirmDialog.INegativeButtonClickListener negativeListener) {
        return showConfirm(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }

    public static ConfirmDialog show(Context context, boolean cancelable, String title, String message,
                                     String positiveText, String negativeText,
                                     ConfirmDialog.IPositiveButtonClickListener positiveListener,
                                     ConfirmDialog.INegativeButtonClickListener negativeListener) {
        return showConfirm(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }

    /** A message with one button. */
    public static ConfirmDialog showDialog(Context context, boolean cancelable, String title, String message,
                                           String buttonText, ConfirmDialog.IPositiveButtonClickListener listener) {
        return showConfirm(context, cancelable, title, message, buttonText, null, listener, null);
    }

    /** A question with a yes and a no button. */
    public static ConfirmDialog showDialog(Context context, boolean cancelable, String title, String message, String positiveText, String negativeText,
                                           ConfirmDialog.IPositiveButtonClickListener positiveListener, ConfirmDialog.INegativeButtonClickListener negativeListener) {
        return showConfirm(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }

    /**
     * With six arguments, show is the one-button form, not the eight-argument confirm form.
     */
    public static ConfirmDialog show(Context context, boolean cancelable, String title, String message,
                                     String buttonText, ConfirmDialog.IPositiveButtonClickListener listener) {
        return showDialog(context, cancelable, title, message, buttonText, listener);
    }

    public static ConfirmDialog showAlert(Context context, boolean cancelable, String title, String message,
                                          String buttonText, ConfirmDialog.IPositiveButtonClickListener listener) {
        return showDialog(context, cancelable, title, message, buttonText, listener);
    }

    public static ConfirmDialog showDialog(Context context, boolean cancelable, String title, String message) {
        // Calls the four-argument show, which calls the six-argument showDialog; this is not a
        // loop, because the overloads take different argument counts.
        return show(context, cancelable, title, message);
    }

    /** A message with the localized OK button, which closes it. */
    public static ConfirmDialog show(Context context, boolean cancelable, String title, String message) {
        // The button text falls back to "OK" when the key has no localized text, and no listener
        // is passed.
        return showDialog(context, cancelable, title, message, LocalizedText.getLocalizedOrDefault("general_alert_button_ok", "OK"), null);
    }

    public static ConfirmDialog showAlert(Context context, boolean cancelable, String title, String message) {
        return show(context, cancelable, title, message);
    }

    public static ConfirmDialog showMessage(Context context, boolean cancelable, String title, String message) {
        return show(context, cancelable, title, message);
    }

    /**
     * items must not be null, and its size fixes the number of entries.
     */
    public static AlertDialog showList(Context context, String title, final List<ListItem> items, final ListItemClickListener listener) {
        // Titles are copied in list order, so the position that the dialog reports maps straight
        // back to items.
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = items.get(i).getTitle();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title is never set, so the dialog then has no title.
        if (title != null && title.length() > 0) builder.setTitle(title);
        builder.setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListItem item = items.get(which);
                // An id of 0 counts as no id, and the position is reported instead: with ids 7, 0
                // and 9, tapping the second entry gives 1 and tapping the third gives 9.
                if (listener != null) listener.onItemClick(item.getId() != 0 ? item.getId() : which, item.getTitle());
            }
        });
        // builder.show() creates the dialog, shows it and returns it.
        return builder.show();
    }

    public static AlertDialog showListDialog(Context context, List<ListItem> items, ListItemClickListener listener) {
        return showList(context, null, items, listener);
    }

    public static TimePickerDialog showTimePicker(Context context, TimePickerDialog.OnTimeSetListener listener) {
        Calendar now = Calendar.getInstance();
        // Starts at the current hour and minute, and follows the device's 12- or 24-hour setting.
        TimePickerDialog dialog = new TimePickerDialog(context, listener, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
        dialog.show();
        return dialog;
    }

    public static TimePickerDialog showTimePicker(Context context, TimePickerDialog.OnTimeSetListener listener, int hour, int minute) {
        // hour is taken as 0 to 23, as TimePickerDialog expects, whatever the display format.
        TimePickerDialog dialog = new TimePickerDialog(context, listener, hour, minute, DateFormat.is24HourFormat(context));
        dialog.show();
        return dialog;
    }

    /** The colour with the given opacity in percent. */
    public static int withAlpha(int color, int percent) {
        // Percent is scaled to 0 to 255 with rounding: 50 gives round(127.5) = 128 and 100 gives
        // 255. The colour's own alpha is dropped.
        return Color.argb(Math.round(255 * percent / 100f), Color.red(color), Color.green(color), Color.blue(color));
    }
}
