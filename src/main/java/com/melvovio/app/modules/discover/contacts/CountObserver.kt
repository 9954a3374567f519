/*
 * Passes each observed nearby count, which may be null, to the discovered contacts fragment.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer

class CountObserver<T>(private val owner: DiscoveredContactsFragment) :
    Observer<Int> {
    override fun onChanged(t: Int?) {
        owner.updateNearByCount(t)
    }
}
