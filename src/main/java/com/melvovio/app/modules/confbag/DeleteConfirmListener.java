package com.melvovio.app.modules.confbag;

import android.content.ContentValues;
import android.view.View;

import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.views.ConfirmDialog;

/**
 * The user confirmed removing an item: it leaves my agenda (persprog) or is marked deleted in the
 * favourites (personal, to be synced), and leaves the list.
 */
class DeleteConfirmListener implements ConfirmDialog.IPositiveButtonClickListener {

    final BagListFragment fragment;
    final Object item;

    DeleteConfirmListener(BagListFragment fragment, Object item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onPositiveClick(View view, ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
        String id = ((Attendee) item).getId();
        if (fragment.bagType == BagListFragment.BagType.PersonalProgram) {
            DatabaseHelper.deleteWhere("persprog", column(fragment.type), id);
        } else {
            ContentValues values = new ContentValues();
            values.put("deleted", "1");
            values.put("synced", "0");
            DatabaseHelper.updateWhereArgs("personal", values, "tableid = ?", new String[]{id});
        }
        fragment.adapter.remove(item);
        fragment.adapter.notifyDataSetChanged();
    }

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
