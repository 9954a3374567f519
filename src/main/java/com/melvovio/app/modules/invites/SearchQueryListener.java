package com.melvovio.app.modules.invites;

import android.os.Bundle;
import android.os.Message;

import androidx.appcompat.widget.SearchView;

/** Typing filters the attendees shown; submitting also searches them on the server. */
class SearchQueryListener implements SearchView.OnQueryTextListener {

    final InviteesFragment fragment;

    SearchQueryListener(InviteesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        new Thread(new AttendeeSearchTask(this, query)).start();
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
}
