/*
 * Sets a tab's custom view to full opacity when it is selected and to 0.6 when it is unselected.
 * Reselecting a tab changes nothing.
 */
package com.melvovio.app.modules.news

import android.view.View
import com.google.android.material.tabs.TabLayout

class TabAlphaListener internal constructor() : TabLayout.OnTabSelectedListener{
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let {
            // Tabs without a custom view, or a null tab, are left unchanged.
            tab.customView?.let {
                it.alpha = 0.6f
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            tab.customView?.let {
                it.alpha = 1f
            }
        }
    }
}
