/*
 * Reacts to a sliding-up panel's callbacks. While the panel is dragged, it fades in the discover
 * layout over the first 15% of travel and cross-fades two button images by the slide offset. On
 * collapse it removes the discover panel and re-enables panel touch. On expand or anchor it hides
 * the keyboard, disables panel touch, shows the discover panel and asks for contacts.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import ui.resource.ids.ViewIds

class SlidePanelListener  constructor(
    private val fragment: ContactsPanel,
    private val panelView: View
) : PanelSlideListener {
    override fun onPanelSlide(panel: View, slideOffset: Float) {
        if (slideOffset <= 0.15) {
            val d = panel.findViewById<LinearLayout>(ViewIds.discoverLayout)
            if (d != null) {
                // The alpha rises steeply at first: at offset 0.0375 it is 0.25^0.3, about 0.66,
                // and it reaches 1 at 0.15, from where the else branch holds it at 1.
                d.alpha = Math.pow(slideOffset.toDouble() / 0.15, 0.3).toFloat()
            }
        } else {
            val d = panel.findViewById<LinearLayout>(ViewIds.discoverLayout)
            d?.alpha = 1f
        }
        val dragedDiscoverButton = panel.findViewById<ImageView>(ViewIds.dragedDiscoverButton)
        if (dragedDiscoverButton != null) {
            // The two images cross-fade: at offset 0.4 the dragged button has alpha 0.4 and the
            // plain button 0.6.
            dragedDiscoverButton.alpha = slideOffset
        }
        val discoverButton = panel.findViewById<ImageView>(ViewIds.discoverButton)
        if (discoverButton != null) {
            discoverButton.alpha = 1 - slideOffset
        }
    }

    override fun onPanelStateChanged(panel: View, previousState: PanelState, newState: PanelState) {
        when (newState) {
            PanelState.COLLAPSED -> {
                // Removal runs only while the fragment is attached. Touch and top-view updates run
                // on every collapse.
                if (fragment.isAdded) {
                    fragment.removeDiscoverPanel()
                }
                fragment.enablePanelTouch(panelView)
                fragment.updateTopViewVisibility(panelView)
            }
            // Each expand or anchor starts a new contact discovery request. Other states such as
            // dragging or hidden are ignored.
            PanelState.EXPANDED, PanelState.ANCHORED -> {
                com.melvovio.app.utils.KeyboardUtils.hideKeyboard(panelView)
                fragment.disablePanelTouch(panelView)
                fragment.showDiscoverPanel()
                fragment.viewModel.discoverContacts()
            }
            else -> {
            }
        }
    }


}
