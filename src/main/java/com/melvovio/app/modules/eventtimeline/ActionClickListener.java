package com.melvovio.app.modules.eventtimeline;

import android.view.View;

/* package */ class ActionClickListener implements View.OnClickListener
{
    private final SessionFragment fragment;

    /**
     * Instantiates a new Action click listener.
     * @param fragment the fragment
     */
    /* package */ ActionClickListener(final SessionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.openQuestions();
    }
}
