/*
 * Opens the session title detail screen for a given session row, passing only its id and a
 * localized screen title.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;

/* package */ class TitleClickListener implements View.OnClickListener
{
    private final SessionDetailFragment fragment;
    /**
     * The row whose id is sent; it is supplied separately rather than read from the fragment's
     * sessionRow.
     */
    private final DbRow session;

    /**
     * Instantiates a new Title click listener.
     * @param fragment the fragment
     * @param session  the session
     */
    /* package */ TitleClickListener(final SessionDetailFragment fragment, final DbRow session)
    {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        intent.putExtra("id", session.get("id"));
        // The screen title comes from the localized "session_title_detail" text, not from the
        // session's name.
        Navigator.open(fragment.getActivity(), intent, Navigator.SESSION_TITLE, LocalizedText.getLocalized("session_title_detail"));
    }
}
