/*
 * Links a task's lifecycle to a progress dialog. On success it opens the created conversation: it
 * looks up the row by the returned id, pops the given fragment if there is one, and starts the
 * conversation screen with the id and the row as a bundle. The dialog and fragment may both be
 * null. An error only hides the dialog.
 */
package com.melvovio.app.modules.conversation;

import android.app.ProgressDialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.tasks.TaskCallback;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;

final class ProgressCallback implements TaskCallback
{
    final ProgressDialog dialog;
    final Fragment fragment;
    final FragmentActivity activity;

    ProgressCallback(ProgressDialog dialog, Fragment fragment, FragmentActivity activity)
    {
        this.dialog = dialog;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onStart()
    {
        // The isShowing checks here and below make repeated start or finish calls harmless, with
        // no double show or dismissal of a hidden dialog.
        if(dialog != null && !dialog.isShowing())  {
            dialog.show();
        }
    }

    @Override
    public void onSuccess(String conversationId)
    {
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        // The row is fetched before navigating so its columns travel as bundle extras along with
        // the id.
        DbRow conversationRow = DatabaseHelper.findFirst("conversation", "id", conversationId);
        Intent intent = new Intent();
        intent.putExtra("id", conversationId);
        if(fragment != null)
        {
            Navigator.popFragment(fragment);
        }
        Navigator.startActivity(activity, intent, Navigator.REQUEST_NEW_CONVERSATION, StringUtils.toBundle(conversationRow));
    }

    @Override
    public void onError(String error)
    {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
