/*
 * Handles the confirmation to remove one item from a BagListFragment. A session in the personal
 * program goes through a background task: onPositiveClick saves the context and starts the task,
 * doInBackground calls AgendaRequest.remove, and onTaskResult removes the row only if the answer
 * has an id. Every other case changes the database directly and removes the row at once.
 * removeItem edits the fragment's adapter.
 */
package com.melvovio.app.modules.confbag;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.melvovio.app.modules.agenda.AgendaRequest;
import com.melvovio.app.modules.agenda.AgendaRequestObject;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.app.views.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The user confirmed removing an item: a session leaves my agenda as the session's agenda star removes it
 * (myagenda/delete, then the myagenda and persprog rows), another item of my program leaves persprog, a
 * favourite is marked deleted (personal, to be synced); it leaves the list, with its day's header once that is empty.
 */
class DeleteConfirmListener implements ConfirmDialog.IPositiveButtonClickListener, BackgroundTaskUtil.IBackgroundTask {

    final BagListFragment fragment;
    final Object item;
    private Context context;

    DeleteConfirmListener(BagListFragment fragment, Object item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onPositiveClick(View view, ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
        // Every item is cast to Attendee to get its id, whatever the list type.
        String id = ((Attendee) item).getId();
        if (fragment.bagType == BagListFragment.BagType.PersonalProgram && fragment.type == BagListFragment.Type.Session) {
            List<ParcelableNameValuePair> params = new ArrayList<>();
            params.add(new ParcelableNameValuePair("eventid", Event.getCurrent().getId()));
            params.add(new ParcelableNameValuePair("sessionid", id));
            // The context is kept for both doInBackground and the toast in onTaskResult.
            context = fragment.getActivity();
            // The task name carries the session id, for example "agendaremove42". The request is
            // sent with useCache false.
            BackgroundTaskUtil.start(this, "agendaremove" + id, new AgendaRequestObject(params, false));
            return;
        }
        if (fragment.bagType == BagListFragment.BagType.PersonalProgram) {
            // The column is chosen from the list type by column().
            DatabaseHelper.deleteWhere("persprog", column(fragment.type), id);
        } else {
            ContentValues values = new ContentValues();
            values.put("deleted", "1");
            values.put("synced", "0");
            // The row is kept and only flagged, with deleted "1" and synced "0".
            DatabaseHelper.updateWhereArgs("personal", values, "tableid = ?", new String[]{id});
        }
        removeItem();
    }

    @Override
    public Object doInBackground(String taskName, Object param) {
        return new AgendaRequest(context).remove((AgendaRequestObject) param);
    }

    @Override
    public void onTaskResult(String taskName, Object result) {
        DbRow answer = (DbRow) result;
        // An answer with a value for "id" counts as success. Otherwise the server message is
        // shown, or a generic text when the message is empty.
        if (answer.hasValue("id")) {
            removeItem();
        } else {
            String message = answer.getValue("message");
            Toast.makeText(context, StringUtils.isEmpty(message) ? LocalizedText.getLocalized("general_alert_message_something_wrong") : message,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void removeItem() {
        // The position is taken before removal, so afterwards it points at the item that followed.
        // For [Mon, A, Tue, B], removing B leaves position 3 equal to the count with Tue before
        // it, so Tue goes. Removing A leaves Mon followed by Tue, so Mon goes. The position > 0
        // test also fails for -1 (not found) and for the first row.
        int position = fragment.adapter.getPosition(item);
        fragment.adapter.remove(item);
        // a header (the day) left without items goes with it
        if (position > 0 && fragment.adapter.getItem(position - 1) instanceof String
                && (position == fragment.adapter.getCount() || fragment.adapter.getItem(position) instanceof String)) {
            fragment.adapter.remove(fragment.adapter.getItem(position - 1));
        }
        fragment.adapter.notifyDataSetChanged();
    }

    /**
     * Any type not listed, including Session, maps to "sessionid".
     */
    private static String column(BagListFragment.Type type) {
        switch (type) {
            case Exhibitor:
                return "exhibitorsid";
            case Attendee:
                return "attendeeid";
            case Catalog:
                return "catalogid";
            default:
                return "sessionid";
        }
    }
}
