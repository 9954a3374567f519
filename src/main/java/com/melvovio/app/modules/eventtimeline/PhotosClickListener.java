/*
 * Starts the Gallery activity directly with a photo URL string prepared by the caller, logging an
 * analytics event keyed by the session row's id.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.Gallery;
import com.melvovio.app.utils.Tracker;

/* package */ class PhotosClickListener implements View.OnClickListener
{
    private final SessionDetailFragment fragment;
    /**
     * Passed to Gallery unchanged as one string extra; it is not split or checked here.
     */
    private final String urls;

    /**
     * Instantiates a new Photos click listener.
     * @param fragment the fragment
     * @param urls     the urls
     */
    /* package */ PhotosClickListener(final SessionDetailFragment fragment, final String urls)
    {
        this.fragment = fragment;
        this.urls = urls;
    }

    @Override
    public void onClick(View v)
    {
        Tracker.Analytics.trackEvent("photos", "session", fragment.sessionRow.get("id"));
        Intent intent = new Intent(fragment.getActivity(), Gallery.class);
        // The extras set local to false and index to 0, so the gallery opens on its first entry.
        intent.putExtra("local", false);
        intent.putExtra("urls", urls);
        intent.putExtra("index", 0);
        fragment.getActivity().startActivity(intent);
    }
}
