/*
 * Detects the soft keyboard from global layout changes and hides the contact image while it is
 * open, then shows the image again once it closes.
 */
package com.melvovio.app.modules.discover.contacts

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.melvovio.app.utils.VisibilityUtils
import ui.resource.ids.ViewIds

class KeyboardVisibilityListener(private val contentView: View) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)
        val screenHeight = contentView.rootView.height
        // The gap between the root height and the bottom of the visible frame counts as keyboard
        // height: with a 2000 px root and a bottom at 1400, it is 600, which is above the 300
        // threshold.
        val keypadHeight = screenHeight - r.bottom
        // The keyboard counts as open when it covers more than 15% of the screen
        if (keypadHeight > screenHeight * 0.15) {
            // Visibility is checked first so that repeated layout passes don't call hide or show
            // again.
            if (View.GONE != contentView.findViewById<View>(ViewIds.contactImageView).visibility) {
                VisibilityUtils.hide(contentView.findViewById(ViewIds.contactImageView))
            }
        } else {
            if (View.VISIBLE != contentView.findViewById<View>(ViewIds.contactImageView).visibility) {
                VisibilityUtils.show(contentView.findViewById(ViewIds.contactImageView))
            }
        }
    }
}
