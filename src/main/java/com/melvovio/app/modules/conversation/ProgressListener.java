/*
 * Mirrors a task's progress onto the new chat fragment's progress dialog, which is read from the
 * fragment on each call. The registrant list is reloaded once the task succeeds; an error only
 * dismisses the dialog.
 */
package com.melvovio.app.modules.conversation;

import android.app.ProgressDialog;

import com.melvovio.app.tasks.TaskListener;

class ProgressListener implements TaskListener {
    final NewChatFragment fragment;

    ProgressListener(NewChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart()
    {
        if(fragment.progressDialog != null && !fragment.progressDialog.isShowing()) {
            fragment.progressDialog.show();
        }
    }

    @Override
    public void onSuccess()
    {
        if(fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        // The reload runs after the dialog is dismissed and uses the fragment's current context.
        fragment.loadRegistrants(fragment.getContext());
    }

    @Override
    public void onError(String error)
    {
        if(fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }
}
