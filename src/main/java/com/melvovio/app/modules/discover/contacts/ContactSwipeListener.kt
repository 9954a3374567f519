/*
 * Relays card swipes to the owning requests fragment: either direction hands the card, cast to
 * DbRow, to the view model, re-lays out the cards and finishes with a refresh.
 */
package com.melvovio.app.modules.discover.contacts

import com.melvovio.app.utils.DbRow
import com.melvovio.app.views.LoopdSwipeAdapterView

class ContactSwipeListener(private val owner: ContactRequestsFragment) :
    LoopdSwipeAdapterView.onSwipeListener {
    override fun onSwipeLeft(data: Any) {
        owner.getViewModel().onCardSwipedLeft(data as DbRow)
        owner.relayoutCards()
        owner.finishWithRefresh()
    }

    override fun onSwipeRight(data: Any) {
        owner.getViewModel().onCardSwipedRight(data as DbRow)
        owner.relayoutCards()
        owner.finishWithRefresh()
    }

    override fun onSwipeReset() {
        // A reset drops the first adapter item (skipped when there is no adapter), then rechecks
        // the empty state before re-laying out.
        owner.getAdapter()?.removeItem(0)
        owner.checkEmptyState()
        owner.relayoutCards()
    }

    override fun onSwipeProgress(progress: Float) {
    }

    override fun onSwipePosition(position: Int) {
    }
}
