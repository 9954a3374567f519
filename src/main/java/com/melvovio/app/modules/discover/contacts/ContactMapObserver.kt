/*
 * Sends map updates to the discovered contacts fragment, using only the first key and its rows.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer
import com.melvovio.app.utils.DbRow

class ContactMapObserver<T>(private val owner: DiscoveredContactsFragment) :
    Observer<Map<String, List<DbRow>>> {
    override fun onChanged(t: Map<String, List<DbRow>>?) {
        val keys = t?.keys
        if (!keys.isNullOrEmpty()) {
            val contacts = t?.get(keys.elementAt(0))
            // The rows are cast to ArrayList, so the map's values must be ArrayList instances at
            // runtime or the cast throws.
            owner.updateContactList(keys.elementAt(0), contacts as ArrayList<Any>)
        }
    }
}
