/*
 * Forwards the rows stored under the observed map's first key, together with that key, to the
 * owning fragment's contact list, and ignores null or empty maps.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer
import com.melvovio.app.utils.DbRow

internal class ContactMapObserver2<T>(private val owner: DiscoveredContactsFragment)
    : Observer<Map<String, List<DbRow>>> {

    override fun onChanged(value: Map<String, List<DbRow>>?) {
        val keys = value?.keys
        // A null map gives null keys, so both null and empty input return here before any lookup.
        if (keys.isNullOrEmpty()) return

        // Only the contacts stored under the first key are passed on
        val contacts: List<DbRow>? = value?.get(keys.elementAt(0))
        owner.updateContactList(keys.elementAt(0), contacts as ArrayList<Any>)
    }
}
