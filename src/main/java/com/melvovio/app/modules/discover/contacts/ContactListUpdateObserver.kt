/*
 * Hands each observed row list, which may be null, to the contact requests fragment as its contact
 * set.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer
import com.melvovio.app.utils.DbRow

class ContactListUpdateObserver<T>(private val owner: ContactRequestsFragment) :
    Observer<ArrayList<DbRow>> {
    override fun onChanged(t: ArrayList<DbRow>?) {
        owner.setContacts(t)
    }
}
