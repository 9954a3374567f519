/*
 * Shows a vertical list of news items, each with its text and a relative time, loaded through the
 * inherited view model when online. Offline, it shows a no-internet message instead. Tapping an
 * item's text builds a tweet URL from the item's user and id. That URL opens in the Twitter app
 * when the app is installed and can handle it, otherwise in a browser.
 */
package com.melvovio.app.modules.news

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dabpumps.d_events.R
import com.melvovio.app.utils.AddressUtils
import com.melvovio.app.utils.DateFormatter2
import com.melvovio.app.utils.FeatureFlags2
import com.melvovio.app.utils.AppConfig2 as Logger
import com.melvovio.app.utils.OfflineStore as LoginSettings
import com.melvovio.app.utils.NetworkUtils
import com.melvovio.app.utils.StringUtils
import com.melvovio.app.utils.Tracker
import com.melvovio.app.utils.localization.LocalizedText
import com.melvovio.app.views.MelvovioTextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class NewsFragment : NewsListFragment2() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        // Tracking happens only when the arguments contain a typeid key, even if its value is
        // null.
        if (args != null && args.containsKey("typeid")) {
            Tracker.track("twitter", "news", args.getString("typeid"))
        }
        setupAdapter()
    }

    override fun setupAdapter() {
        if (NetworkUtils.isOnline()) {
            viewModel.loadPage(3)
        } else {
            // Offline, no page is requested, and the refresh indicator is hidden so it does not
            // keep spinning.
            showEmptyMessage(LocalizedText.getLocalized("checkin_label_no_internet"))
            hideRefreshing()
        }
    }

    override fun showNews(news: ArrayList<NewsItem>) {
        // Each call replaces both the layout manager and the adapter, so the new list fully
        // replaces what was shown before.
        newsRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        newsRecyclerView.adapter = NewsAdapter(news)
    }

    inner class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val text: MelvovioTextView
        internal val time: TextView

        init {
            text = view.findViewById<View>(R.id.tvText) as MelvovioTextView
            time = view.findViewById(R.id.tvTime)
        }
    }


    inner class NewsAdapter(private val items: ArrayList<NewsItem>) : RecyclerView.Adapter<NewsViewHolder>() {
        /**
         * Item dates are parsed with this pattern, and the GMT zone set in init makes them read as
         * UTC rather than device-local time.
         */
        private var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

        init {
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
            val newsItem = items[position]

            // Visibility is set in both branches because recycled holders keep whatever state the
            // previous item left.
            if (StringUtils.isEmpty(newsItem.description)) {
                holder.text.visibility = View.GONE
            } else {
                holder.text.visibility = View.VISIBLE
                // The item rides on the view tag so the click handler can read it back without
                // needing the position.
                holder.text.tag = newsItem
                holder.text.setModeType(2)
                holder.text.setModeType(0)
                holder.text.setModeType(4)
                holder.text.text = StringUtils.format(newsItem.description)

                holder.text.setOnClickListener({ view -> openTweet(view.tag as NewsItem) })
            }

            if (StringUtils.isEmpty(newsItem.date)) {
                holder.time.visibility = View.GONE
            } else {
                holder.time.visibility = View.VISIBLE
                var date: Date
                try {
                    date = dateFormat.parse(newsItem.date)
                } catch (e: Exception) {
                    // A date that cannot be parsed falls back to the current time instead of
                    // hiding the time row.
                    date = Date()
                }

                holder.time.text = DateFormatter2.formatRelative(date.time)
            }

            // The row's tag carries the item for NewsItemClickListener, which receives this
            // adapter; a new listener is made on each bind.
            holder.itemView.tag = newsItem
            holder.itemView.setOnClickListener(NewsItemClickListener(this))
        }

        internal fun openTweet(item: NewsItem) {
            // The flag is set before leaving the app, on both the Twitter app and browser paths.
            LoginSettings.FingerprintLogin.setLaunchingExternalApp(requireContext(), true)
            // For example, fromUser abc and idStr 42 give a path of abc/status/42.
            val url = "https://twitter.com/" + item.fromUser + "/status/" + item.idStr

            Logger.Dev.log("News : Twitter", "Opening url : " + url)

            if (FeatureFlags2.isAppInstalled("com.twitter.android")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setPackage("com.twitter.android")
                intent.data = Uri.parse(url)

                // Being installed is not enough: the intent must also resolve, otherwise the same
                // URL opens in the browser.
                if (FeatureFlags2.canResolve(intent)) {
                    startActivity(intent)
                } else {
                    context?.let { AddressUtils.openInBrowser(it, url) }
                }
            } else {

                // Fall back to website, needs internet
                context?.let { AddressUtils.openInBrowser(it, url) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because the RecyclerView adds the row to the parent itself.
            val view = inflater.inflate(R.layout.layout_news_item_text, parent, false)
            return NewsViewHolder(view)
        }

    }
}
