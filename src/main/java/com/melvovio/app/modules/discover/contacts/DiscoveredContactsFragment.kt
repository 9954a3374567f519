/*
 * Shows a refreshable, searchable contact list backed by DiscoverViewModel in one of two modes,
 * taken from the "mode" argument: mode 2 lists nearby contacts, and any other value lists
 * discovered registrants plus a nearby-count banner. onViewCreated gets the view model, gives it
 * the mode and this fragment as listener, connects all three swipe layouts to onRefresh and starts
 * a refresh. onActivityCreated then attaches observers, built with this fragment, to the view
 * model's live data. updateContactList puts a mode-specific header tag in front of the rows and
 * passes them to a ContactAdapter created on first use, or switches to the mode's empty state.
 * Tapping the banner opens a second instance in mode 2 that shows the first nearby group.
 */
package com.melvovio.app.modules.discover.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dabpumps.d_events.R
import com.melvovio.app.BaseActivity
import com.melvovio.app.TCActivity
import com.melvovio.app.modules.contacts.home.ContactSorting
import com.melvovio.app.modules.launcher.LauncherDrawer
import com.melvovio.app.modules.networking.helper.NetworkingListener
import com.melvovio.app.modules.networking.view.viewmodel.DiscoverViewModel
import com.melvovio.app.utils.DbRow
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.FeatureFlags
import com.melvovio.app.utils.localization.LocalizedText
import com.melvovio.app.utils.Navigator
import com.melvovio.app.utils.StringUtils
import com.melvovio.app.utils.ViewHelper
import com.melvovio.app.utils.hide
import com.melvovio.app.utils.show
import com.melvovio.app.views.AlertDialogs
import kotlinx.android.synthetic.main.layout_discovered_fragment.view.*

class DiscoveredContactsFragment : BaseContactListFragment(), NetworkingListener,
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    // Assigned in onViewCreated. onStart, onDestroyView, loadContacts and the observers attached
    // in onActivityCreated all assume that assignment has already happened.
    private lateinit var viewModel: DiscoverViewModel
    // Set only by newInstance. When it is set, onViewCreated shows these rows at once, before the
    // refresh returns. A fragment built any other way, including one the system recreates, leaves
    // it uninitialised, which is why onViewCreated checks isInitialized.
    private lateinit var discoveredContacts: List<DbRow>
    // 2 lists the nearby contacts, any other value the discovered ones
    private var discoverMode = 1

    // Resets the host's action bar title before delegating to the base class. In mode 2 it uses
    // the discovered-contacts title; in other modes it uses FeatureFlags.getSortedTitle with the
    // current event id. If the host is not a TCActivity or has no action bar, the method only
    // delegates.
    override fun onBackPressed(): Boolean {
        val fragmentManager = activity ?: return super.onBackPressed()
        val event = Event.getInstance()
        val autoCode = event.id
        if (fragmentManager is TCActivity) {
            val actionBar = (fragmentManager as TCActivity).supportActionBar
                ?: return super.onBackPressed()
            if (discoverMode == 2) {
                actionBar.title =
                    LocalizedText.getLocalized("networking_title_discovered_contacts")
            } else {
                actionBar.title = FeatureFlags.getSortedTitle(
                    "100",
                    autoCode
                )
            }
        }
        return super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "mode" argument overrides the field set by newInstance, so the mode survives
        // recreation. If there are no arguments or no "mode" key, the current value is kept: 2
        // stays 2, and a plain construction stays 1.
        discoverMode = arguments?.getInt("mode", discoverMode) ?: discoverMode
        if (activity is LauncherDrawer) {
            (activity as LauncherDrawer).setFragmentContext()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_discovered_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so a rebuilt view
        // inside the same fragment reuses the same instance.
        viewModel = ViewModelProviders.of(this).get(DiscoverViewModel::class.java)
        // The mode and the listener are both set before the refresh requested at the end of this
        // method.
        viewModel.setMode(discoverMode)
        viewModel.setListener(this, this)
        ViewHelper.applyWindowInsets((view as ViewGroup))
        // All three layouts route to onRefresh, so pulling the list or either empty state triggers
        // the same reload.
        view.swipeRefreshLayout.setOnRefreshListener(this)
        view.emptySearchRefreshLayout.setOnRefreshListener(this)
        view.emptyNearByViewRefreshLayout.setOnRefreshListener(this)

        view.searchView.addTextChangedListener(this)

        // Forces onCreateOptionsMenu to run again, so the menu items match this mode and the
        // current search text.
        activity?.invalidateOptionsMenu()

        if (::discoveredContacts.isInitialized) {
            // Copied into a new ArrayList because updateContactList inserts a header at index 0.
            // Without the copy, that insert would change the stored list.
            updateContactList("SORT_DEFAULT", ArrayList<Any>(discoveredContacts))
        }
        viewModel.refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Menu setup is skipped if the fragment is detached or has no view. Here fragmentManager
        // holds the root view, which is used to read the search field.
        context?.applicationContext ?: return
        val context = activity ?: return
        val fragmentManager = view ?: return

        // Hides the base class's navigation items on this screen. findItem returns null for a
        // missing item, hence the safe calls.
        menu.findItem(myContactsActionCode)?.isVisible = false
        menu.findItem(sentRequestsActionCode)?.isVisible = false
        menu.findItem(discoveredActionCode)?.isVisible = false

        val sortFirstName = menu.findItem(sortFirstNameCode)
        val filterItem = menu.findItem(filterActionCode)
        // Both modes offer the same "order by" action under different ids. Mode 2 uses
        // filterActionCode and hides sortFirstNameCode; other modes do the reverse. The item is
        // added only when missing, so repeated invalidation never duplicates it. It is enabled
        // only while the search field has text.
        if (discoverMode == 2) {
            sortFirstName?.isVisible = false
            if (filterItem == null) {
                val filter = menu.add(
                    0,
                    filterActionCode,
                    0,
                    LocalizedText.getLocalized("networking_label_order_by")
                )
                filter?.icon = ViewHelper.tintDrawable(
                    context,
                    R.drawable.icon_sessionfilter,
                    LocalizedText.getString("navigationColor")
                )
                filter?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                filter?.isEnabled = StringUtils.hasText(fragmentManager.searchView.text.toString())
            } else {
                filterItem.isEnabled =
                    StringUtils.hasText(fragmentManager.searchView.text.toString())
            }
        } else {
            filterItem?.isVisible = false
            if (sortFirstName == null) {
                val sortFirst = menu.add(
                    0,
                    sortFirstNameCode,
                    0,
                    LocalizedText.getLocalized("networking_label_order_by")
                )
                sortFirst?.icon = ViewHelper.tintDrawable(
                    context,
                    R.drawable.icon_sessionfilter,
                    LocalizedText.getString("navigationColor")
                )
                sortFirst?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                sortFirst?.isEnabled =
                    StringUtils.hasText(fragmentManager.searchView.text.toString())
            } else {
                sortFirstName.isEnabled =
                    StringUtils.hasText(fragmentManager.searchView.text.toString())
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    // Returns the mode's header tag at index 0, followed by every contact the view model holds.
    // For example, three contacts give a four-element list.
    override fun loadContacts(): ArrayList<Any> {
        val list = ArrayList<Any>()
        if (discoverMode == 2) {
            list.add(0, nearbyHeaderTag)
        } else {
            list.add(0, discoveredHeaderTag)
        }
        val discoveredContacts = viewModel.getAllContacts()
        list.addAll(discoveredContacts)
        return list
    }

    // Each id reaches onSortMenuSelected only in its own mode. super is still called for every
    // item.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (discoverMode == 2) {
            if (item.itemId == filterActionCode) {
                onSortMenuSelected()
            }

        } else {
            if (item.itemId == sortFirstNameCode) {
                onSortMenuSelected()
            }
        }
        return super.onOptionsItemSelected(item)

    }

    // Observers are attached here, after onViewCreated has assigned viewModel. They use
    // viewLifecycleOwner, so they stop when the view is destroyed. Each time this runs, the shared
    // current sort is reset to first name.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requestContactsPermission()

        setHasOptionsMenu(true)
        ContactSorting.setCurrentSort("SORT_FIRST_NAME")
    }


    override fun onStart() {
        super.onStart()
        // Bound on every start. The view model's stop is called in onDestroyView.
        viewModel.bindLifecycle(lifecycle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.stop()
    }

    private fun requestContactsPermission() {
        // Mode 2 observes only the nearby-contacts map. Other modes observe both the nearby count
        // and the registrants.
        if (discoverMode == 2) {
            viewModel.getNearbyContacts().observe(viewLifecycleOwner, ContactMapObserver2<Any>(this))
        } else {
            viewModel.getNearbyCount().observe(viewLifecycleOwner, CountObserver<Any>(this))
            viewModel.getRegistrants().observe(viewLifecycleOwner, ContactMapObserver<Any>(this))
        }
    }

    override fun onContactsPermissionGranted() {
    }

    override fun onStoragePermissionGranted() {
    }

    private fun requestStoragePermission() {
        Navigator.requestStoragePermission(this)
    }

    override fun onEditModeChanged(isEditMode: Boolean) {
    }

    // contactAdapter stays null until the first non-empty list arrives, so these adapter callbacks
    // do nothing before then.
    override fun onContactSelected(contact: DbRow) {
        contactAdapter?.clearOperationStatus(contact)
    }

    override fun onContactDismissed(contact: DbRow) {
        contactAdapter?.markAsSent(contact)
    }

    override fun onContactUpdated(contact: DbRow) {
        contactAdapter?.markAsConnected(contact)
    }

    override fun onConnectClicked(contact: DbRow) {
        viewModel.connect(contact)
    }

    override fun onStatusClicked(contact: DbRow) {
    }

    override fun onContactChanged(contact: DbRow) {
    }

    // The argument is a localization key, resolved here. Nothing is shown once the view is gone.
    override fun showToast(msgLocalization: String) {
        val view = view ?: return
        Toast.makeText(context, LocalizedText.getLocalized(msgLocalization), Toast.LENGTH_SHORT)
            .show()
    }

    // Opens a mode-2 instance of this fragment. It takes the first key of the nearby-contacts map,
    // in the key set's iteration order, and passes that key's rows as the new fragment's list.
    // Nothing happens if the host is not a BaseActivity or the map is unset or empty.
    private fun applySort() {
        val context = activity ?: return
        if (context is BaseActivity) {
            val nMap = viewModel.getNearbyContacts().value ?: return
            val nearByContacts = nMap.keys
            if (nearByContacts.isNotEmpty()) {
                val discoveredContact = nMap[nearByContacts.elementAt(0)]

                val fragment = newInstance(
                    ArrayList(discoveredContact!!),
                    LocalizedText.getLocalized("networking_label_contacts_nearby"),
                    2
                )
                showFragment(context, fragment)
            }
        }
    }

    override fun onRemoveContact(contact: DbRow) {
    }

    // A null count leaves the banner unchanged. A positive count shows the banner with the number,
    // sets a content description such as "3 " followed by the localized nearby label, and makes
    // the banner clickable. Zero or a negative count hides it.
    fun updateNearByCount(count: Int?) {
        val view = view ?: return
        if (count == null) {
            return
        } else {
            if (count > 0) {
                view.viewNearByContact.show()
                view.tvNearByContactCount.text = count.toString()
                view.viewNearByContact.setOnClickListener(this)

                view.viewNearByContact.contentDescription =
                    count.toString() + " " + LocalizedText.getLocalized("networking_label_contacts_nearby")

            } else {
                view.viewNearByContact.hide()
            }
        }
    }

    // Mutates contactList in place: a non-empty list gets the mode's header tag at index 0, so two
    // contacts a and b become [header, a, b]. Callers must pass a list they will not reuse. On
    // both branches all three refresh spinners are stopped, so whichever layout started the pull
    // stops spinning.
    fun updateContactList(sortBy: String, contactList: ArrayList<Any>?) {
        val view = view ?: return
        val weakReference = activity ?: return
        if (contactList == null) {
            return
        } else {
            if (contactList.isNotEmpty()) {
                if (discoverMode == 2) {
                    contactList.add(0, nearbyHeaderTag)
                } else {
                    contactList.add(0, discoveredHeaderTag)
                }
                view.swipeRefreshLayout.show()
                if (view.swipeRefreshLayout.isRefreshing) {
                    view.swipeRefreshLayout.isRefreshing = false
                }
                if (view.emptySearchRefreshLayout.isRefreshing) {
                    view.emptySearchRefreshLayout.isRefreshing = false
                }
                if (view.emptyNearByViewRefreshLayout.isRefreshing) {
                    view.emptyNearByViewRefreshLayout.isRefreshing = false
                }
                // The adapter and its grid layout manager are created on the first non-empty list
                // and reused after that.
                if (contactAdapter == null) {
                    contactAdapter = ContactAdapter(
                        viewModel.isShowCounts(), ArrayList(),
                        2, viewModel.isShowNotes()
                    )
                    view.recyclerViewDiscoveredContact.layoutManager =
                        createGridLayoutManager(view.context.applicationContext)
                    view.recyclerViewDiscoveredContact.adapter = contactAdapter
                }
                contactAdapter?.updateDiscoveredContacts(sortBy, contactList)

                showContactList()
            } else {
                if (view.swipeRefreshLayout.isRefreshing) {
                    view.swipeRefreshLayout.isRefreshing = false
                }
                if (view.emptySearchRefreshLayout.isRefreshing) {
                    view.emptySearchRefreshLayout.isRefreshing = false
                }
                if (view.emptyNearByViewRefreshLayout.isRefreshing) {
                    view.emptyNearByViewRefreshLayout.isRefreshing = false
                }
                // With no adapter yet, the list layout is only hidden. An existing adapter also
                // receives the empty list.
                if (contactAdapter == null) {
                    view.swipeRefreshLayout.hide()
                } else {
                    contactAdapter?.updateDiscoveredContacts(sortBy, contactList)
                }
                showEmptyState()
            }

        }
    }

    // Shows the localized message in a dialog with an OK button, then stops spinners according to
    // the key. A connection error stops all three. The location and Bluetooth errors stop the list
    // and nearby-empty spinners. Any other key stops the list and search-empty spinners.
    override fun showError(msgLocalization: String, isFGToast: Boolean) {
        val view = view ?: return
        val listener = ConfirmDialogListener(this, isFGToast)
        AlertDialogs.show(
            view.context,
            false, "",
            LocalizedText.getLocalized(msgLocalization),
            LocalizedText.getLocalized("general_alert_button_ok"),
            listener
        )
        if ("general_alert_message_please_check_your_connection" == msgLocalization) {
            if (view.emptyNearByViewRefreshLayout.isRefreshing) {
                view.emptyNearByViewRefreshLayout.isRefreshing = false
            }
            if (view.swipeRefreshLayout.isRefreshing) {
                view.swipeRefreshLayout.isRefreshing = false
            }
            if (view.emptySearchRefreshLayout.isRefreshing) {
                view.emptySearchRefreshLayout.isRefreshing = false
            }
        } else if ("networking_error_enable_location" == msgLocalization||
            "networking_error_enable_bluetooth" == msgLocalization||
            "networking_error_bluetooth_not_supported" == msgLocalization) {

            if (view.swipeRefreshLayout.isRefreshing) {
                view.swipeRefreshLayout.isRefreshing = false
            }
            if (view.emptyNearByViewRefreshLayout.isRefreshing) {
                view.emptyNearByViewRefreshLayout.isRefreshing = false
            }
        }else {
            if (view.swipeRefreshLayout.isRefreshing) {
                view.swipeRefreshLayout.isRefreshing = false
            }
            if (view.emptySearchRefreshLayout.isRefreshing) {
                view.emptySearchRefreshLayout.isRefreshing = false
            }
        }
    }

    // The search is cleared first. Outside mode 2, the view model's cache is also cleared before
    // the refresh.
    override fun onRefresh() {

        clearSearchField()
        if (discoverMode == 2) {
            viewModel.refresh()
        } else {
            viewModel.clearCache()
            viewModel.refresh()
        }
    }

    // Each sort clears the search field and then delegates to the view model.
    override fun sortByFirstName() {
        clearSearchField()
        viewModel.sortByFirstName()
    }

    override fun sortByLastName() {
        clearSearchField()
        viewModel.sortByLastName()
    }

    override fun sortByCompany() {
        clearSearchField()
        viewModel.sortByCompany()
    }

    override fun sortByMostRecent() {
        clearSearchField()
        viewModel.sortByMostRecent()
    }

    // The nearby banner is the only view registered with this listener.
    override fun onClick(v: View) {
        when(v.id) {
            R.id.viewNearByContact -> applySort()
        }
    }

    override fun showContactList() {
        val view = view ?: return
        view.emptySearchView.hide()
        view.emptyNearByView.hide()
        view.swipeRefreshLayout.show()
    }

    // Each mode has its own empty view and hides the other one. The list layout is hidden in both
    // modes.
    override fun showEmptyState() {
        val view = view ?: return
        if (discoverMode == 2) {
            view.emptyNearByView.show()
            view.emptySearchView.hide()
        } else {
            view.emptySearchView.show()
            view.emptyNearByView.hide()
        }
        view.swipeRefreshLayout.hide()
    }


    companion object {

        /**
         * The contacts are held in a field, not in the arguments, so only the title and mode
         * survive recreation. The mode is written both to the field and to the arguments, and
         * onCreate reads it back from the arguments.
         */
        fun newInstance(
            discoveredContacts: List<DbRow>,
            title: String,
            mode: Int
        ): DiscoveredContactsFragment {
            val fragment = DiscoveredContactsFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putInt("mode", mode)
            fragment.discoveredContacts = discoveredContacts
            fragment.discoverMode = mode
            fragment.arguments = args
            return fragment
        }
    }
}
