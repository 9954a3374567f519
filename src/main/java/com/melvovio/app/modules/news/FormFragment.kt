package com.melvovio.app.modules.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dabpumps.d_events.R
import com.melvovio.app.BaseFragment
import com.melvovio.app.modules.pagecache.PagesViewModel
import com.melvovio.app.utils.Tracker.Analytics

abstract class NewsListFragment2 : BaseFragment() {
    /**
     * Recyclerview Object
     */
    internal lateinit var newsRecyclerView: RecyclerView
    /**
     * Progressbar to show the Loading view to User
     */
    internal lateinit var progressBar: ProgressBar

    /**
     * Swipe to refresh the Data
     */
    private
    lateinit var swipeRefreshLayout: SwipeRefreshLayout


    internal lateinit var emptyView: View


    /**
     * Call this once loading ends, since setting isRefreshing to true only happens through the
     * swipe gesture.
     */
    internal fun hideRefreshing() {
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Needs onViewCreated to have run; otherwise the lateinit views throw
     * UninitializedPropertyAccessException.
     */
    internal fun showEmptyMessage(msg: String) {
        newsRecyclerView.visibility = View.GONE
        progressBar.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
        emptyView.findViewById<TextView>(R.id.tv_message).text = msg
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_list_with_swipe_refresh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initializing the RecyclerView
        newsRecyclerView = view.findViewById(R.id.rv_data)
        // Initializing the progress bar
        progressBar = view.findViewById(R.id.pb_loading)
        //Initializing the swipe to refresh
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        //Initializing the empty view
        emptyView = view.findViewById(R.id.ll_empty_view)
        //Setting the layout Refresh Listener
        swipeRefreshLayout.setOnRefreshListener(NewsRefreshListener(this@NewsListFragment2))

        // Scoped to this fragment, so the same PagesViewModel is returned after a configuration
        // change.
        viewModel = ViewModelProviders.of(this).get(PagesViewModel::class.java)
        // Observing with viewLifecycleOwner rather than the fragment drops the observer when the
        // view is destroyed, so a recreated view never gets duplicate callbacks.
        viewModel.pages.observe(viewLifecycleOwner, NewsListObserver(this@NewsListFragment2))

        Analytics.sendScreen(this, Analytics.createParams("1", "list", null))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just first creation, so the adapter is rebuilt each time the
        // fragment returns to the foreground.
        loadNews()
    }

    /**
     * Method to setup Adapter for recyclerview
     */
    abstract fun setupAdapter()

    /**
     * Method to load the news
     *
     */
    fun loadNews() = setupAdapter()

    /**
     * Method to show the news
     *
     * @param items list of news Items
     */
    abstract fun showNews(items: ArrayList<NewsItem>)

    protected lateinit var viewModel: PagesViewModel
}
