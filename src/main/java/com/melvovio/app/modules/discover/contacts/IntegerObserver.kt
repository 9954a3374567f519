/*
 * Passes each observed nullable count, null included, straight to the panel's updateContactCount.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer

internal class IntegerObserver(private val fragment: ContactsPanel) : Observer<Int?>{
    override fun onChanged(t: Int?) {
        fragment.updateContactCount(t)
    }

}
