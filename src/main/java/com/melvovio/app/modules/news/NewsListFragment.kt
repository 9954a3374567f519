/*
 * Shows the news list: after the view is created it optionally records a launcher id for
 * analytics, then asks the view model for page 1 when online, or shows a localized no-internet
 * message and stops the refresh indicator. When news arrives, showNews installs a vertical list
 * whose adapter repeats a five-row pattern of small and big layouts. Binding hides the author,
 * image and date views when their values are empty and turns the date into relative text. That
 * text is stored in item.comments, which startDetail later sends to the detail screen as "time".
 */
package com.melvovio.app.modules.news

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dabpumps.d_events.R
import com.melvovio.app.utils.DateFormatter2
import com.melvovio.app.utils.ImageLoader
import com.melvovio.app.utils.Navigator
import com.melvovio.app.utils.NetworkUtils
import com.melvovio.app.utils.StringUtils
import com.melvovio.app.utils.Tracker
import com.melvovio.app.utils.localization.LocalizedText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class NewsListFragment : NewsListFragment2() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        if(arguments != null){
            // Tracking happens only when the key is present; the value passed may still be null
            // because of the null default.
            if (arguments.containsKey("launcherid")) Tracker.Analytics.track("launcher", arguments.getString("launcherid", null))
        }
        setupAdapter()

    }

    override fun setupAdapter() {
        if(NetworkUtils.isOnline()){
            viewModel.loadPage(1)
        }else {
            showEmptyMessage(LocalizedText.getLocalized("checkin_label_no_internet"))
            hideRefreshing()
        }
    }


    override fun showNews(news: ArrayList<NewsItem>) {
        // Show posts
        newsRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // Each call builds a new adapter over the given list, replacing any earlier one.
        newsRecyclerView.adapter = NewsAdapter(news)
    }

    inner class NewsAdapter(private val items: ArrayList<NewsItem>) : RecyclerView.Adapter<NewsViewHolder>(){
        private var smallViewType = 0
        private val bigViewType = 1
        /**
         * Rows repeat this five-step pattern, so three of every five rows are small; position 6
         * gives 6 % 5 = 1, which is big.
         */
        private val viewTypes = intArrayOf(smallViewType,bigViewType,smallViewType,smallViewType, bigViewType)
        private val screenWidth: Int
        private var dateFormat: SimpleDateFormat

        init {
            screenWidth = resources.displayMetrics.widthPixels
            // Dates are parsed as "date time" with a space between them, read as GMT, so relative
            // times do not shift with the device zone.
            dateFormat = SimpleDateFormat("yyyy-MM-dd" + " HH:mm:ss", Locale.ENGLISH)
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            // The modulo keeps any position inside the pattern; position 9 gives 9 % 5 = 4, which
            // is big.
            return viewTypes[position % 5]
        }

        override fun onBindViewHolder(holder:NewsViewHolder, position:Int) {
            val item = items[position]
            if (StringUtils.isEmpty(item.author)) {
                holder.titleView.visibility = View.GONE
            } else {
                holder.titleView.visibility = View.VISIBLE
                holder.titleView.text = item.author
            }

            if (StringUtils.isEmpty(item.link)) {
                holder.imageView.visibility = View.GONE
            } else {
                holder.imageView.visibility = View.VISIBLE
                // The view type is recomputed from the position; big rows pass the screen width to
                // the loader, and small rows use the plain load call.
                if (bigViewType == viewTypes[position % 5]) {
                    ImageLoader.loadImage(holder.imageView, item.link, 0, screenWidth, R.drawable.form_picture)
                } else {
                    ImageLoader.load(holder.imageView, item.link, R.drawable.form_picture)
                }
            }

            if (StringUtils.isEmpty(item.date)) {
                holder.timeView.visibility = View.GONE
            } else {
                holder.timeView.visibility = View.VISIBLE
                var date: Date
                try {
                    date = dateFormat.parse(item.date)
                } catch (e: Exception) {
                    // An unparseable date falls back to the current moment, so the relative text
                    // describes "now" rather than leaving the view empty.
                    date = Date()
                }

                val timeAgo = DateFormatter2.formatRelative(date.time)
                holder.timeView.text = timeAgo
                // The relative text is reused as the item's comments, which is what startDetail
                // sends as "time"; an item whose row was never bound has no such value from here.
                item.comments = timeAgo // Set after parsing
            }
            // The click handler reads the item from the tag, so a recycled view opens whichever
            // item it was last bound to.
            holder.itemView.tag = item
            holder.itemView.setOnClickListener { startDetail(it.tag as NewsItem) }
        }

        override fun onCreateViewHolder(parent:ViewGroup, viewType:Int):NewsViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Any view type other than the small one gets the big layout.
            if (smallViewType == viewType) {
                val smallView = inflater.inflate(R.layout.layout_news_item_small, parent, false)
                return NewsViewHolder(smallView)
            } else {
                val bigView = inflater.inflate(R.layout.layout_news_item_big, parent, false)
                return NewsViewHolder(bigView)
            }
        }

        internal fun startDetail(item: NewsItem) {
            val intent = Intent()
            intent.putExtra("id", item.id)
            intent.putExtra("newsTitle", item.author)
            intent.putExtra("desc", item.description)
            intent.putExtra("time", item.comments)
            intent.putExtra("image", item.link)
            Navigator.open(activity, intent, NewsDetailFragment::class.java, LocalizedText.getLocalized("news_title_detail"))
        }

    }

    inner class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView
        val timeView: TextView
        val imageView: ImageView

        init {
            // Both row layouts must contain these ids, since one holder class serves both.
            titleView = view.findViewById<TextView>(R.id.tvTitle)
            timeView = view.findViewById<TextView>(R.id.tvTime)
            imageView = view.findViewById<ImageView>(R.id.ivNews)
        }
    }
}
