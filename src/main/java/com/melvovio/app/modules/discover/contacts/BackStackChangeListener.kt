/*
 * When the activity's fragment back stack becomes empty, makes the panel's view important for
 * accessibility again, if it has one, and collapses the panel; other back stack changes are
 * ignored.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

internal class BackStackChangeListener(
    private val fragment: ContactsPanel,
    private val activity: FragmentActivity
) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        val fm = activity.supportFragmentManager
        if (fm.getBackStackEntryCount() == 0) {
            // The view is null before the fragment creates it or after it is destroyed; the
            // collapse still runs.
            if (fragment.view != null) {
                fragment.view!!.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }
            fragment.collapsePanel()
        }
    }

}
