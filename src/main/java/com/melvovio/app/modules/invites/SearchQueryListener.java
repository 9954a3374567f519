/*
 * Connects a SearchView to the invitees fragment. Each change posts message 1, with the text under
 * "KEY", to the fragment's handler, and a submit starts an AttendeeSearchTask on a new thread. It
 * also serves as that task's AttendeeSearchListener, passing on the fragment's event id, context
 * and handler.
 */
package com.melvovio.app.modules.invites;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.SearchView;

/** Typing filters the attendees shown; submitting also searches them on the server. */
class SearchQueryListener implements SearchView.OnQueryTextListener, AttendeeSearchListener {

    final InviteesFragment fragment;

    SearchQueryListener(InviteesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A plain thread keeps the server search off the UI thread; results come back through the
        // handler.
        new Thread(new AttendeeSearchTask(this, query)).start();
        // Returning false lets the SearchView also run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY", newText);
        Message message = fragment.handler.obtainMessage(1);
        message.setData(bundle);
        fragment.handler.sendMessage(message);
        return false;
    }

    @Override
    public String getEventId() {
        return fragment.eventId;
    }

    @Override
    public Context getContext() {
        return fragment.getContext();
    }

    @Override
    public Handler getHandler() {
        return fragment.handler;
    }
}
