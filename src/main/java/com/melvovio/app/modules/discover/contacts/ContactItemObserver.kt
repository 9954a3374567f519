/*
 * Observer that forwards every contact row it receives, unchanged, to the fragment's bindContact.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer
import com.melvovio.app.utils.DbRow

internal class ContactItemObserver(val fragment: ContactsFragment) : Observer<DbRow> {
    override fun onChanged(item: DbRow) {
        this@ContactItemObserver.fragment.bindContact(item)
    }
}
