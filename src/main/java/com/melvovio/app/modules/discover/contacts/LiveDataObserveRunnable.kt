/*
 * When run, attaches a ContactObserver to the note LiveData for the owner's contact id and
 * noteGuid.
 */
package com.melvovio.app.modules.discover.contacts

class LiveDataObserveRunnable(val owner: ContactsFragment) : Runnable {
    override fun run() {
        owner.mContactDetailViewModel.getNoteLiveData(owner.mContactId,
            owner.noteGuid
        ).observe(owner,
            ContactObserver<Any>(this))
    }
}
