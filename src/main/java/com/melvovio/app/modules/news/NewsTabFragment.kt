/*
 * Shows a tabbed pager whose tabs come from a PageListViewModel. onViewCreated reads the launcher
 * and type ids from the arguments, links the TabLayout to the ViewPager, observes the page list
 * and then starts loading it. Each emitted list of (kind, title, url) triples goes to buildTabs,
 * which installs a NewsTabAdapter and gives each tab a bold caption, plus an icon for kinds 2, 3
 * and 4. The adapter turns each kind into a child fragment that carries the ids and, for some
 * kinds, the url. When the view is destroyed, the cache map is cleared.
 */
package com.melvovio.app.modules.news

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.dabpumps.d_events.R
import com.google.android.material.tabs.TabLayout
import com.melvovio.app.BaseFragment
import com.melvovio.app.modules.pagecache.PageListViewModel
import com.melvovio.app.utils.localization.LocalizedText

class NewsTabFragment : BaseFragment() {

    private lateinit var viewPager: ViewPager
    private lateinit var tab: TabLayout
    /**
     * Set from the arguments in onViewCreated and copied into every child fragment's arguments;
     * null means neither id is passed on.
     */
    private var launcherId: String? = null
    private var typeId: String? = null
    private var cache: HashMap<*, *>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.layout_tab, container, false)

        return v
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key or missing arguments leaves the field null.
        launcherId = arguments?.getString("launcherid", null)
        typeId = arguments?.getString("typeid", null)


        viewPager = view.findViewById(R.id.viewPager)
        tab = view.findViewById(R.id.viewTab)

        // setupWithViewPager is called before any adapter exists, so the tab strip is filled later
        // from the adapter's page titles once buildTabs sets the adapter.
        tab.setupWithViewPager(viewPager)


        var rm = ViewModelProviders.of(this).get(PageListViewModel::class.java)
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        // Each emission calls buildTabs, which replaces the adapter.
        rm.pages.observe(viewLifecycleOwner, Observer { buildTabs(it) });

        // The load is started after the observer is registered, so its result reaches buildTabs.
        rm.loadPages()

        tab.setBackgroundColor(LocalizedText.getInt("navbarColor"));
    }

    /**
     * Each triple is (kind, title, url): first picks the fragment class, second is the tab title,
     * third is the url handed to the page.
     */
    private inner class NewsTabAdapter(fragmentManager: FragmentManager, private val tabs: ArrayList<Triple<Int, String, String>>) : FragmentPagerAdapter(fragmentManager) {
        override fun getCount(): Int {
            return tabs.size
        }

        override fun getItem(position: Int): Fragment {
            // For example, (3, "Feed", u) gives a NewsFragment with only the url, while (2,
            // "Page", u) gives a NewsDetailFragment with the url, type 2 and the close menu
            // hidden.
            when (tabs[position].first) {
                2 -> {
                    var fragment = NewsDetailFragment()

                    val bundle = Bundle()
                    // typeid is copied only together with launcherid, so a typeid without a
                    // launcherid is not passed on.
                    if (launcherId != null) {
                        bundle.putString("launcherid", launcherId)
                        bundle.putString("typeid", typeId)
                    }

                    bundle.putInt("type", tabs[position].first)
                    bundle.putString("url", tabs[position].third)
                    bundle.putBoolean("showCloseMenu", false)
                    fragment.arguments = bundle
                    fragment.prepare()
                    return fragment
                }
                3 -> {

                    var fragment = NewsFragment()
                    val bundle = Bundle()
                    if (launcherId != null) {
                        bundle.putString("launcherid", launcherId)
                        bundle.putString("typeid", typeId)
                    }

                    bundle.putString("url", tabs[position].third)


                    fragment.arguments = bundle
                    fragment.prepare()
                    return fragment
                }
                4 -> {
                    val fragment = NewsDetailFragment()

                    val bundle = Bundle()
                    if (launcherId != null) {
                        bundle.putString("launcherid", launcherId)
                        bundle.putString("typeid", typeId)

                    }

                    bundle.putString("url", tabs[position].third)
                    bundle.putInt("type", tabs[position].first)
                    bundle.putBoolean("showCloseMenu", false)

                    fragment.arguments = bundle
                    fragment.prepare()
                    return fragment
                }

                else -> {

                    // Any kind other than 2, 3 or 4 gives a list page that receives only the ids,
                    // with no url or type.
                    var fragment = NewsListFragment()
                    val bundle = Bundle()
                    if (launcherId != null) {
                        bundle.putString("launcherid", launcherId)
                        bundle.putString("typeid", typeId)
                    }

                    fragment.arguments = bundle
                    fragment.prepare()
                    return fragment
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabs[position].second
        }

    }

    /**
     * The custom tab views must be applied after the adapter is set, because setting the adapter
     * rebuilds the tabs. Index i matches both list[i] and the tab that shows its title.
     */
    internal fun buildTabs(list: ArrayList<Triple<Int, String, String>>) {
        var adapter = NewsTabAdapter(childFragmentManager, list);

        viewPager.adapter = adapter;

        tab.addOnTabSelectedListener(TabAlphaListener())
        // The same navigation color is used for the selection indicator and for every caption.
        var c: Int = LocalizedText.getInt("navigationColor")

        tab.setSelectedTabIndicatorColor(c);

        var ct = context
        // Without a context, such as when the fragment is detached, the tabs keep their default
        // title views.
        if (ct != null) {
            for (i in 0 until list.size) {
                val t = list[i]

                val v = TextView(ct.applicationContext)
                v.gravity = Gravity.CENTER_VERTICAL
                v.setTypeface(v.getTypeface(), Typeface.BOLD)
                v.isAllCaps = true
                v.setTextColor(c);
                v.text = t.second
                @DrawableRes val drawableLeft: Int
                when (t.first) {
                    2 -> {
                        drawableLeft = R.drawable.ic_share_facebook
                        v.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
                        // The padding value is in pixels, not dp.
                        v.compoundDrawablePadding = 24
                    }
                    3 -> {
                        drawableLeft = R.drawable.ic_share_twitter
                        v.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
                        v.compoundDrawablePadding = 24
                    }
                    4 -> {
                        drawableLeft = R.drawable.ic_share_instagram
                        v.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
                        v.compoundDrawablePadding = 24
                    }
                }

                // getTabAt returns null if the strip has fewer tabs than the list, and the safe
                // calls then skip that tab.
                val tab = this.tab.getTabAt(i)
                tab?.customView = v
                // Tabs other than the first start dimmed
                if (i != 0) tab?.customView?.setAlpha(0.6f)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Runs whenever the view is torn down, such as when the fragment goes to the back stack,
        // and not only when the fragment itself is destroyed.
        clearCache()
    }

    fun clearCache() {
        cache?.clear()
    }


}
