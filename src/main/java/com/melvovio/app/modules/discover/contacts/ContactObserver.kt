/*
 * Shows each observed row, or null, as a note through the owner held by the given task.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer
import com.melvovio.app.utils.DbRow

class ContactObserver<T>(private val task: LiveDataObserveRunnable) :
    Observer<DbRow> {
    override fun onChanged(t: DbRow?) {
        task.owner.showNote(t)
    }
}
