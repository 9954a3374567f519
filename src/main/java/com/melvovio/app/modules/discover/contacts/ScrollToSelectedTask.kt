package com.melvovio.app.modules.discover.contacts

import android.widget.ScrollView
import ui.resource.ids.ViewIds

class ScrollToSelectedTask(private val listener: ScrollTouchListener) : Runnable {
    override fun run() {
        listener.scrollView.findViewById<ScrollView>(ViewIds.scrollView)
            .scrollTo(0, listener.fragment.findSelectedView().top)
    }
}
