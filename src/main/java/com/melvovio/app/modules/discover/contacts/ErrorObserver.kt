/*
 * Passes each status string from the discoverable update LiveData, null included, on to the
 * settings fragment's handler.
 */
package com.melvovio.app.modules.discover.contacts

import androidx.lifecycle.Observer

internal class ErrorObserver(private val fragment: DiscoverableSettingsFragment) : Observer<String> {
    override fun onChanged(error: String?) {
        DiscoverableSettingsFragment.forwardError(fragment, error)
    }

}
