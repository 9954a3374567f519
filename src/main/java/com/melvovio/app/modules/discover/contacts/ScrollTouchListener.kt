/*
 * On every touch, this posts ScrollToSelectedTask to the scroll view's queue and returns false, so
 * the touch is not consumed.
 */
package com.melvovio.app.modules.discover.contacts

import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import ui.resource.ids.ViewIds

class ScrollTouchListener(val fragment: ContactsFragment, val contactDetailsView: View) :
    View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean{
        val scrollView = contactDetailsView.findViewById<ScrollView>(ViewIds.scrollView)
        scrollView.post(ScrollToSelectedTask(this))
        return false
    }
}
