/*
 * Passes map updates from LiveData to the contacts panel, which shows the first key and its row
 * list as a section.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer
import com.melvovio.app.utils.DbRow

class ContactArrayMapObserver<T>(private val owner: ContactsPanel) :
    Observer<Map<String, ArrayList<DbRow>>> {
    override fun onChanged(t: Map<String, ArrayList<DbRow>>?) {
        val keys = t?.keys
        // A null or empty map is ignored, so the panel keeps its current section.
        if (!keys.isNullOrEmpty()) {
            val contacts = t?.get(keys.elementAt(0))
            owner.showMyContactSection(keys.elementAt(0), contacts as ArrayList<Any>)
        }
    }
}
