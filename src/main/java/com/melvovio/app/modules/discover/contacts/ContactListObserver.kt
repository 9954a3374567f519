/*
 * Passes each observed list of rows, null included, straight to the panel's discover contacts
 * display.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer
import com.melvovio.app.utils.DbRow

class ContactListObserver<T>(private val owner: ContactsPanel) :
    Observer<List<DbRow>> {
    override fun onChanged(list: List<DbRow>?) {
        owner.showDiscoverContacts(list)
    }
}
