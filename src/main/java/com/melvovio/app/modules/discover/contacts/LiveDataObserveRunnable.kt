package com.melvovio.app.modules.discover.contacts

class LiveDataObserveRunnable(private val owner: ContactsFragment) : Runnable {
    override fun run() {
        owner.getViewModel().getContacts(owner.getSource(),
            owner.getCategory()
        ).observe(owner,
            ContactObserver(this))
    }
}
