/*
 * When run, adds the polls view to the fragment reached through the listener, then scrolls its
 * list so the attendeesCell row sits subsessionsLayout pixels below the top.
 */
package com.melvovio.app.modules.eventtimeline;

/* package */ class ScrollToPositionRunnable implements Runnable
{
    private final DataLoadedListener callback;

    /* package */ ScrollToPositionRunnable(final DataLoadedListener callback)
    {
        this.callback = callback ;
    }

    @Override
    public void run()
    {
        callback.fragment.addPollsView();
        callback.fragment.getListView().setSelectionFromTop(callback.fragment.attendeesCell, callback.fragment.subsessionsLayout);
    }
}
