package com.melvovio.app.modules.news

import android.os.Bundle
import android.view.View
import com.melvovio.app.modules.web.BaseFragment
import com.melvovio.app.utils.Tracker

class NewsDetailFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        if (args != null) {
            when (args.getInt("type")) {
                2 -> Tracker.Analytics.track(
                    "facebook",
                    "news",
                    args.getString("typeid")
                )
                4 -> Tracker.Analytics.track(
                    "instagram",
                    "news",
                    args.getString("typeid")
                )
            }
        }
    }
}
