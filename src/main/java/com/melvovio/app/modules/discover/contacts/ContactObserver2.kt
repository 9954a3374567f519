/*
 * Observer that forwards every contact row it receives, unchanged, to the fragment's showNote.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer
import com.melvovio.app.utils.DbRow

internal class ContactObserver2(val fragment: ContactsFragment) : Observer<DbRow> {
    override fun onChanged(contact: DbRow) {
        this@ContactObserver2.fragment.showNote(contact)
    }
}
