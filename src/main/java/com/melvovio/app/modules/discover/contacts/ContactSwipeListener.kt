package com.melvovio.app.modules.discover.contacts

import com.melvovio.app.utils.DbRow
import com.melvovio.app.views.LoopdSwipeAdapterView

class ContactSwipeListener(private val owner: ContactRequestsFragment) :
    LoopdSwipeAdapterView.onSwipeListener {
    override fun onSwipeLeft(data: Any) {
        owner.getViewModel().onCardSwipedLeft(data as DbRow)
        owner.relayoutCardsAccessor()
        owner.finishWithRefreshAccessor()
    }

    override fun onSwipeRight(data: Any) {
        owner.getViewModel().onCardSwipedRight(data as DbRow)
        owner.relayoutCardsAccessor()
        owner.finishWithRefreshAccessor()
    }

    override fun onSwipeReset() {
        owner.getAdapter()?.removeItem(0)
        owner.checkEmptyStateAccessor()
        owner.relayoutCardsAccessor()
    }

    override fun onSwipeProgress(progress: Float) {
    }

    override fun onSwipePosition(position: Int) {
    }
}
