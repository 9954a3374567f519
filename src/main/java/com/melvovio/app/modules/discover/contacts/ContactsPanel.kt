/*
 * Shows the user's own contacts and sent contact requests in one grid list, with a sliding panel
 * that hosts contact discovery. The view model's LiveData feeds the observers set up in onCreate,
 * and those observers call showContactSection, showMyContactSection, updateContactCount and
 * showDiscoverContacts. The two section methods create the shared adapter on first use and prepend
 * a header tag to each section's list. Discovery results are shown only after
 * DiscoverPanelFragment reports an avatar-loading delay, and then DiscoveredContactsFragment is
 * opened. Most visibility changes call invalidateOptionsMenu, because onCreateOptionsMenu builds
 * its items from the adapter state and from which views are visible.
 */
package com.melvovio.app.modules.discover.contacts

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dabpumps.d_events.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.melvovio.app.BaseActivity
import com.melvovio.app.modules.discover.ui.SortPreferences
import com.melvovio.app.modules.networking.helper.NetworkingListener
import com.melvovio.app.modules.networking.view.viewmodel.ContactViewModel
import com.melvovio.app.utils.Tracker.Analytics
import com.melvovio.app.utils.DbRow
import com.melvovio.app.utils.KeyboardUtils
import com.melvovio.app.utils.AppConfig2.Dev
import com.melvovio.app.utils.Navigator
import com.melvovio.app.utils.StringUtils
import com.melvovio.app.utils.Tracker
import com.melvovio.app.utils.ViewHelper
import com.melvovio.app.utils.VisibilityUtils
import com.melvovio.app.utils.localization.LocalizedText
import com.melvovio.app.utils.FormInputs.UserSession
import com.melvovio.app.views.UiUtils
import kotlinx.android.synthetic.main.layout_contact_fragment.view.*

import java.io.File

/**
 * Gets NetworkingListener callbacks from the view model and pull-to-refresh events. Both
 * swipeRefreshLayout and emptyRefreshLayout send their refresh to onRefresh.
 */
class ContactsPanel : BaseContactListFragment(), NetworkingListener,
    SwipeRefreshLayout.OnRefreshListener {

    // Contact view model instance
    lateinit var viewModel: ContactViewModel

    // Handler for the delayed display of discovered contacts
    private var handler: Handler? = null

    // Observe ViewModel for changes in data
    private fun observeViewModel() {
        // Each emission maps a sort key to a list, and a null emission is ignored. Each list is
        // copied into a new ArrayList, so the header that showContactSection inserts does not
        // change the list held by the LiveData.
        viewModel.sentRequests.observe(this, Observer { contacts ->
            contacts?.forEach { (sort, list) -> showContactSection(sort, ArrayList<Any>(list)) }
        })

        // Same flow as sent requests, but routed to showMyContactSection, which uses its own
        // header tag.
        viewModel.myContacts.observe(this, Observer { contacts ->
            contacts?.forEach { (sort, list) -> showMyContactSection(sort, ArrayList<Any>(list)) }
        })

        // A null count reaches updateContactCount, which ignores it.
        viewModel.requestCount.observe(this, Observer { count ->
            // Update contact request count
            updateContactCount(count)
        })
        // A null value and an empty list take different branches in showDiscoverContacts: null
        // collapses the panel quietly, while an empty list also shows a toast.
        viewModel.discoveredContacts.observe(this, Observer { contacts ->
            // Update discover contacts in the UI when data changes
            showDiscoverContacts(contacts)
        })
    }

    // Remove the discover panel fragment
    fun removeDiscoverPanel() {
        // Looks up the same tag that showDiscoverPanel adds under. Nothing happens when the
        // fragment is detached or the panel is absent.
        val activity = activity ?: return
        val fragmentManager = activity.supportFragmentManager ?: return
        val fragment = fragmentManager.findFragmentByTag("DiscoverPanelFragment")
        fragment?.let {
            fragmentManager.beginTransaction().apply {
                remove(it)
                commit()
            }
        }
    }

    private fun finishScreen() {
        Navigator.finish(this)
    }

    // Find the discover panel fragment by its tag
    private fun findDiscoverPanel(): Fragment? {
        val activity = activity ?: return null
        val fragmentManager = activity.supportFragmentManager ?: return null
        return fragmentManager.findFragmentByTag("DiscoverPanelFragment")
    }

    // Check if the discover panel is expanded or anchored
    private fun isPanelExpanded(): Boolean {
        // Returns false when there is no view. ANCHORED counts as expanded, so collapsePanel also
        // collapses an anchored panel.
        val view = view ?: return false
        return view.slidingLayout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED || view.slidingLayout.panelState == SlidingUpPanelLayout.PanelState.ANCHORED
    }

    // Check if there are any sent requests or own contacts
    private fun hasContactData(): Boolean {
        // A null or empty value counts as no data. updateTopViewVisibility combines this with the
        // request count to decide whether topView shows.
        return !viewModel.sentRequests.value.isNullOrEmpty()
                || !viewModel.myContacts.value.isNullOrEmpty()
    }

    // Open contact requests fragment
    fun openContactRequests() {
        val activity = activity ?: return
        Navigator.openScreen(
            activity,
            Intent(),
            ContactRequestsFragment::class.java,
            LocalizedText.getLocalized("networking_title_contact_requests")
        )
    }

    // Open settings fragment
    private fun openSettings() {
        val activity = activity ?: return
        val title = LocalizedText.getLocalized("networking_label_settings")
        Navigator.openScreen(
            activity,
            Intent(),
            DiscoverableSettingsFragment::class.java,
            title
        )
    }

    // Expand the discover panel
    fun expandPanel() {
        // Touch is disabled even when the panel was already expanded, so the user cannot drag it
        // closed. collapsePanel turns touch back on.
        val view = view ?: return
        if (!isPanelExpanded()) {
            view.slidingLayout?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }
        disablePanelTouch(view)
    }

    // Update the contact request banner
    private fun updateRequestBanner() {
        val view = view ?: return
        // A missing adapter counts as zero items. Only an empty list hides topView, and only when
        // the request banner is not showing, before switching to the discover info screen.
        if (getContactAdapter()?.itemCount ?: 0 <= 0) {
            if (view.viewContactRequest.visibility != View.VISIBLE) {
                VisibilityUtils.hide(view.topView)
            }
            updateDiscoverInfo(viewModel.isDiscoverable)
        }
    }

    // Update the discover toggle visibility based on settings
    private fun updateDiscoverToggle() {
        // With no adapter, only the info text changes. With an adapter, the interests display is
        // brought in line with viewModel.isShowInterests, and it only logs when it is already in
        // that state.
        if (getContactAdapter() == null) {
            val view = view ?: return
            if (viewModel.isDiscoverable)
                view.tvDiscoverInfo.text =
                    LocalizedText.getLocalized("networking_label_settings_discoverable")
            else
                view.tvDiscoverInfo.text =
                    LocalizedText.getLocalized("networking_label_settings_not_discoverable")
        } else {
            if (viewModel.isShowInterests) {
                val adapter = getContactAdapter() ?: return
                if (adapter.isShowingInterests) {
                    Dev.log("Discover", "Already showing interest")
                } else {
                    Dev.log("Discover", "Showing interest")
                    getContactAdapter()?.showInterestsList()
                }
            } else {
                val adapter = getContactAdapter() ?: return
                if (adapter.isShowingInterests) {
                    Dev.log("Discover", "Hiding interest")
                    getContactAdapter()?.hideInterests()
                } else {
                    Dev.log("Discover", "Already hide the interest")
                }
            }
        }
    }

    // Show discovered contacts
    fun showDiscoverContacts(contacts: List<DbRow>?) {
        val view = this.view ?: return
        // A null list means no result, so the panel collapses without any message.
        if (contacts == null) {
            collapsePanel()
            return
        }
        if (!contacts.isNullOrEmpty()) {
            val fragment = findDiscoverPanel()
            // If no panel fragment is found under the tag, or it is another type, the panel
            // collapses and no screen opens.
            if (fragment == null || fragment !is DiscoverPanelFragment) {
                collapsePanel()
                return
            }
            // scheduleAvatarLoads returns the delay in milliseconds to wait before opening the
            // result screen. For example, a returned 1500 opens DiscoveredContactsFragment 1.5 s
            // later.
            val loadTime = fragment.scheduleAvatarLoads(contacts)
            // Each call creates a new Handler and stores it in the field, which onDestroyView uses
            // to drop pending posts.
            handler = Handler()
            handler?.postDelayed({ showDiscoveredContactsScreen(contacts) }, loadTime)
        } else {
            collapsePanel()
            // An empty result list collapses the panel and shows a short toast. The string
            // resource's value is passed to LocalizedText as the lookup key.
            Toast.makeText(
                view.context.applicationContext,
                LocalizedText.getLocalized(getString(R.string.networking_msg_no_contact_discover)),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Show the discovered contacts screen
    private fun showDiscoveredContactsScreen(contacts: List<DbRow>?) {
        val activity = activity ?: return
        // Opens nothing unless the host is a BaseActivity. A null list returns from inside the
        // argument list, before any fragment is built.
        if (activity is BaseActivity) {
            val discoveredContactsFragment =
                DiscoveredContactsFragment.newInstance(
                    contacts ?: return,
                    LocalizedText.getLocalized("networking_title_discovered_contacts"),
                    1
                )
            showFragmentInActivity(activity, discoveredContactsFragment)
        }
    }

    // Setup the discover panel
    private fun setupDiscoverPanel(view: View) {
        // Turns touch back on in case expandPanel turned it off, and makes the panel container
        // visible.
        enablePanelTouch(view)
        VisibilityUtils.show(view.discoverPanel)
    }

    // Update the top view background based on contact count
    private fun updateTopViewBackground(view: View) {
        // A missing adapter counts as zero. For example, 0 items gives a white background, and 4
        // items gives the colour parsed from the hex string.
        if (getContactAdapter()?.itemCount ?: 0 <= 0)
            view.topView.setBackgroundColor(Color.WHITE)
        else
            view.topView.setBackgroundColor(Color.parseColor("#f4f6f8"))
    }

    // Setup discover buttons with drawable backgrounds
    private fun setupDiscoverButtons(view: View) {
        // Builds one drawable object and sets it as the background of both discover buttons.
        val drawable = UiUtils.createDrawable(
            1,
            LocalizedText.getInt("buttonBackgroundColor"),
            0,
            0,
            Color.WHITE
        )

        (view.dragedDiscoverButton as ImageView).background = drawable
        (view.discoverButton as ImageView).background = drawable

        // Add slide listener to the sliding panel
        view.slidingLayout.addPanelSlideListener(SlidePanelListener(this@ContactsPanel, view))
        // The slide listener gets both the fragment and the root view, so panel movement can
        // change this screen's views.
        view.discoverButton.contentDescription = LocalizedText.getLocalized("networking_action_discover")
    }

    // Update top view visibility based on contact and request info
    fun updateTopViewVisibility(view: View) {
        // A null count counts as zero. For example, 2 pending requests with no contacts still show
        // topView, while no requests and two empty sections hide it.
        if (viewModel.requestCount.value ?: 0 > 0 || hasContactData())
        {
            updateTopViewBackground(view)
            VisibilityUtils.show(view.topView)
        } else {
            VisibilityUtils.hide(view.topView)
        }
    }

    // Show empty discover info if no contacts found
    private fun showEmptyDiscover(view: View) {
        // Only applies while no adapter has been created. It swaps the list panel for the discover
        // info view.
        if (getContactAdapter() == null) {
            VisibilityUtils.hide(view.slidingLayout)
            VisibilityUtils.show(view.contactsDiscoverInfo)
            activity?.invalidateOptionsMenu() // Update options menu
        }
    }

    // Show the sent requests section with sorted contacts
    @Synchronized
    fun showContactSection(sortedOrder: String, mutableList: ArrayList<Any>?) {
        // Both section methods are @Synchronized on this fragment, so they cannot run at the same
        // time on the shared adapter. Without a view or activity they do nothing.
        val view = view ?: return
        val activity = activity ?: return
        setupDiscoverPanel(view)

        mutableList?.run {
            if (this.size > 0) {
                // The header goes in at index 0. For example, 3 requests become 4 items,
                // [sentRequestHeaderTag, r1, r2, r3], and this list is what the adapter receives.
                add(0, sentRequestHeaderTag)
                VisibilityUtils.hide(view.contactsDiscoverInfo)
                VisibilityUtils.hide(view.downloadView)
                VisibilityUtils.show(view.topView)
                VisibilityUtils.show(view.searchView)
                VisibilityUtils.show(view.slidingLayout)
                VisibilityUtils.show(view.contactLayout)
                // Either refresh layout may have started the reload, so both spinners are stopped
                // once data arrives.
                if (view.swipeRefreshLayout.isRefreshing)
                    view.swipeRefreshLayout.isRefreshing = false

                if (view.emptyRefreshLayout.isRefreshing)
                    view.emptyRefreshLayout.isRefreshing = false

                // Initialize contact adapter if not already done
                if (getContactAdapter() == null) {
                    // The adapter starts with an empty list and is built only once. The layout
                    // manager and adapter are attached together, and sent requests and own
                    // contacts then share this one adapter.
                    setContactAdapter(
                        BaseContactListFragment.ContactAdapter(
                            viewModel.isShowInterests,
                            mutableListOf(),
                            1,
                            viewModel.isShowNotes
                        )
                    )
                    view.recyclerViewMyContact.layoutManager =
                        createGridLayoutManager(view.context.applicationContext)
                    view.recyclerViewMyContact.adapter = getContactAdapter()
                }

                getContactAdapter()?.updateDiscoveredContacts(sortedOrder, this)
                // The menu items depend on the adapter's contact count, so the menu is rebuilt
                // after each update.
                activity.invalidateOptionsMenu()
                updateTopViewBackground(view)
            } else {
                // An empty section hides contactLayout only if no adapter exists yet. Otherwise
                // the other section keeps the list visible.
                if (getContactAdapter() == null)
                    VisibilityUtils.hide(view.contactLayout)
                updateTopViewVisibility(view)
            }
        }
    }

    // Show the own contacts section with sorted contacts
    @Synchronized
    fun showMyContactSection(sortedOrder: String?, mutableList: ArrayList<Any>?) {
        val view = view ?: return
        val activity = activity ?: return
        // A null sort key makes the whole update a no-op, including the discover panel setup.
        if (sortedOrder == null) return
        setupDiscoverPanel(view)

        mutableList?.run {
            if (this.size > 0) {
                // Same flow as showContactSection, but the header is myContactsHeaderTag and the
                // adapter's updateMyContacts method is called.
                add(0, myContactsHeaderTag)
                VisibilityUtils.hide(view.contactsDiscoverInfo)
                VisibilityUtils.hide(view.downloadView)
                VisibilityUtils.show(view.topView)
                VisibilityUtils.show(view.searchView)
                VisibilityUtils.show(view.slidingLayout)
                VisibilityUtils.show(view.contactLayout)
                if (view.swipeRefreshLayout.isRefreshing)
                    view.swipeRefreshLayout.isRefreshing = false

                if (view.emptyRefreshLayout.isRefreshing)
                    view.emptyRefreshLayout.isRefreshing = false

                // Initialize contact adapter if not already done
                if (getContactAdapter() == null) {
                    setContactAdapter(
                        BaseContactListFragment.ContactAdapter(
                            viewModel.isShowInterests,
                            mutableListOf(),
                            1,
                            viewModel.isShowNotes
                        )
                    )
                    view.recyclerViewMyContact.layoutManager =
                        createGridLayoutManager(view.context.applicationContext)
                    view.recyclerViewMyContact.adapter = getContactAdapter()
                }

                getContactAdapter()?.updateMyContacts(sortedOrder, this)
                activity.invalidateOptionsMenu()
                updateTopViewBackground(view)
            } else {
                if (getContactAdapter() == null)
                    VisibilityUtils.hide(view.contactLayout)
                updateTopViewVisibility(view)
            }
        }
    }

    fun showDiscoverPanel() {
        // Only adds the panel while the fragment is attached. Each call adds a new
        // DiscoverPanelFragment to discoverContainer under the tag that findDiscoverPanel looks
        // up.
        if (isAdded) {
            activity?.apply {
                supportFragmentManager.beginTransaction().apply {
                    add(
                        R.id.discoverContainer,
                        DiscoverPanelFragment.newInstance(),
                        "DiscoverPanelFragment"
                    )
                    commit()
                }
            }
        }
    }

    fun exportContacts() {
        // Hides the keyboard and collapses the panel before the export choices appear.
        KeyboardUtils.hideKeyboard(view)
        collapsePanel()
        showExportOptions()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity ?: return
        // Marks the host activity's intent with isChildActivity, then registers a back-stack
        // listener that gets both this fragment and the activity.
        activity.intent.putExtra("isChildActivity", true)
        activity.supportFragmentManager.addOnBackStackChangedListener(
            BackStackChangeListener(
                this,
                activity
            )
        )
        Analytics.screenEvent(this, Analytics.screenName("19", "list", null))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment. Its listener is set before the LiveData
        // observers are attached.
        viewModel = ViewModelProviders.of(this).get(ContactViewModel::class.java)
        viewModel.setListener(this, this)
        observeViewModel()  // Start observing LiveData
        setHasOptionsMenu(true)
        // Without arguments, both the launcher tracking and the sort-order line are skipped.
        val bundle = arguments ?: return
        Tracker.track("launcher", bundle.getString("launcherid", ""))
        SortPreferences.setSortOrder(SortPreferences.getSortOrder())
    }

    override fun onRefresh() {
        // The search field is cleared first, so the reloaded list is not shown through an old
        // filter.
        clearSearchField()
        viewModel.refresh()
    }

    override fun onEditModeChanged(modelActivated: Boolean) {
        val view = view ?: return
        // Entering edit mode shows both discover buttons and makes discoverButton the panel's drag
        // handle. Leaving edit mode only hides them.
        if (modelActivated) {
            VisibilityUtils.show(view.discoverButton)
            VisibilityUtils.show(view.dragedDiscoverButton)
            view.slidingLayout.setDragView(view.discoverButton)
        } else {
            VisibilityUtils.hide(view.discoverButton)
            VisibilityUtils.hide(view.dragedDiscoverButton)
        }
    }

    override fun showEmptyState() {
        val view = view ?: return
        VisibilityUtils.hide(view.contactLayout)
        VisibilityUtils.show(view.emptySearchView)
    }

    override fun showContactList() {
        val view = view ?: return
        VisibilityUtils.hide(view.emptySearchView)
        VisibilityUtils.show(view.contactLayout)
    }

    /**
     * Each sort clears the search and then asks the view model to re-sort. The sorted sections
     * come back through the LiveData observers.
     */
    override fun sortByCompany() {
        clearSearchField()
        viewModel.sortByCompany()
    }

    override fun sortByFirstName() {
        clearSearchField()
        viewModel.sortByFirstName()
    }

    override fun sortByLastName() {
        clearSearchField()
        viewModel.sortByLastName()
    }

    override fun sortByMostRecent() {
        clearSearchField()
        viewModel.sortByMostRecent()
    }

    override fun showToast(msgLocalization: String) {
        val view = this.view ?: return
        Toast.makeText(
            context,
            LocalizedText.getLocalized(msgLocalization),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun showError(msgLocalization: String, finishActivity: Boolean) {
        val view = this.view ?: return
        // finishActivity is passed to the dialog listener. The alert has an empty title and a
        // single OK button.
        val dialogListener = ConfirmDialogListener2(this, finishActivity)
        UiUtils.showAlert(
            view.context,
            false,
            "",
            LocalizedText.getLocalized(msgLocalization),
            LocalizedText.getLocalized("general_alert_button_ok"),
            dialogListener
        )
    }

    override fun onConnectClicked(dbRow: DbRow) {
    }

    override fun updateDiscoverInfo(isDiscoverable: Boolean) {
        val view = view ?: return
        // Switches from the list to the info screen by hiding the download view and the sliding
        // panel.
        VisibilityUtils.hide(view.downloadView)
        VisibilityUtils.hide(view.slidingLayout)
        VisibilityUtils.show(view.contactsDiscoverInfo)
        val drawable = UiUtils.createDrawable(
            1,
            LocalizedText.getInt("buttonBackgroundColor"),
            0,
            0,
            Color.WHITE
        )
        (view.discoverInfoButton as ImageView).background = drawable

        // Only the not-discoverable text is set here. When discoverable, the text already in
        // tvDiscoverInfo stays.
        if (!isDiscoverable) {
            view.tvDiscoverInfo.text =
                LocalizedText.getLocalized("networking_label_settings_not_discoverable")
        }
        // Set a click listener on this button
        view.discoverInfoButton.setOnClickListener(
            DiscoverPanelClickListener(
                this,
                view,
                300L
            )
        )

        // Showing the info view changes which menu branch applies in onCreateOptionsMenu.
        activity?.invalidateOptionsMenu() // Update options menu
        view.discoverInfoButton.contentDescription = LocalizedText.getLocalized("networking_action_discover")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val context = context
        // Without a context or a view, no menu items are added.
        if (context == null || context.applicationContext == null) {
            return
        }

        val view = view ?: return

        // Check visibility of "contactsDiscoverInfo" and adapter state
        if (view.contactsDiscoverInfo.visibility != View.VISIBLE && getContactAdapter() != null) {
            // The full menu needs three things: the info view hidden, an adapter present, and at
            // least one own contact. A count of 0 falls through to the single settings item.
            if (getContactAdapter()?.myContactCount ?: 0 > 0) {
                // Sort is offered only while the search text is empty. Export and settings are
                // always added in this branch.
                if (StringUtils.isEmpty(view.searchView.text.toString())) {
                    val sortItem = menu.add(
                        Menu.NONE,
                        discoveredActionCode,
                        0,
                        LocalizedText.getLocalized("networking_label_order_by")
                    )
                    sortItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
                }
                val exportItem = menu.add(
                    Menu.NONE,
                    sentRequestsActionCode,
                    0,
                    LocalizedText.getLocalized("networking_label_export")
                )
                exportItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
                val settingsItem = menu.add(
                    Menu.NONE,
                    myContactsActionCode,
                    0,
                    LocalizedText.getLocalized("networking_action_settings")
                )
                settingsItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
                super.onCreateOptionsMenu(menu, inflater)
                return
            }
        }

        // In the fallback menu, a single always-shown icon item uses myContactsActionCode, so it
        // also opens settings.
        val sortItem2 =
            menu.add(Menu.NONE, myContactsActionCode, 0, LocalizedText.getLocalized("networking_label_settings"))
        sortItem2?.setIcon(R.drawable.ic_more)
        sortItem2?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun removeMyContact(dbRow: DbRow) {
        // After removing a contact, updateRequestBanner switches to the discover info screen if
        // the list is now empty.
        getContactAdapter()?.removeMyContact(dbRow)
        updateRequestBanner()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // myContactsActionCode opens settings, discoveredActionCode opens the sort menu, and
        // sentRequestsActionCode starts the export. Home returns handleHomeItem's result without
        // reaching the super call below.
        when (id) {
            myContactsActionCode -> openSettings()
            discoveredActionCode -> showSortMenu()
            sentRequestsActionCode -> exportContacts()
            android.R.id.home -> return handleHomeItem(item)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun shareFile(file: File) {
        val context = this.context ?: return
        val fileUri: Uri =
            // Build.VERSION_CODES.N = 24
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    context,
                    context.applicationContext.packageName + ".fileprovider", file
                )
            } else {
                Uri.fromFile(file)
            }
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_SUBJECT, "Example contacts export")
        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
        intent.type = "text/csv"
        // Lets the receiving app read the content URI named in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        this.startActivity(intent)
    }

    override fun onContactClicked(contact: DbRow) {
        val activity = activity ?: return
        val intent = Intent()
        // The contact's "id" value is the only extra passed to the detail screen.
        intent.putExtra("id", contact.getValue("id"))
        Navigator.openScreen(
            activity,
            intent,
            ContactsFragment::class.java,
            LocalizedText.getLocalized("networking_title_detail")
        )
    }

    override fun onSendContactRequest(contact: DbRow) {
        viewModel.sendContactRequest(contact)
    }

    override fun onDeleteContact(contact: DbRow) {
        viewModel.deleteContact(contact)
    }

    override fun updateMyContacts(sort: String, contacts: List<DbRow>) {
        // Reveals the list panel, then hands over to showMyContactSection, which inserts its
        // header into the passed list.
        val view = view ?: return
        VisibilityUtils.hide(view.contactsDiscoverInfo)
        VisibilityUtils.hide(view.downloadView)
        VisibilityUtils.show(view.slidingLayout)
        showMyContactSection(sort, contacts as ArrayList<Any>)
        activity?.invalidateOptionsMenu() // Update options menu
    }

    override fun showDownloadView() {
        val view = view ?: return
        VisibilityUtils.hide(view.contactsDiscoverInfo)
        VisibilityUtils.hide(view.slidingLayout)
        VisibilityUtils.show(view.downloadView)
        activity?.invalidateOptionsMenu() // Update options menu
    }

    override fun onStart() {
        super.onStart()
        // Passes this fragment's lifecycle to the view model on every start.
        viewModel.observeLifecycle(lifecycle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the view model when the view is destroyed, then drops callbacks still pending on
        // the current handler.
        viewModel.onStop()
        // Drop the pending delayed callbacks
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onContactsPermissionGranted() {
        // The export starts before any checks. Tracking is skipped without arguments or a context,
        // and a missing user id is sent as "".
        viewModel.exportToAddressBook()
        val bundle = arguments ?: return
        val context = context ?: return
        Tracker.track(
            "exporttoaddressbook",
            "launcher",
            bundle.getString("launcherid", ""),
            UserSession.getUserId(context.applicationContext) ?: ""
        )
    }

    override fun onStoragePermissionGranted() {
        // Same pattern as the address-book export, but for the email export and its tracking
        // event.
        viewModel.exportToEmail()
        val bundle = arguments ?: return
        val context = context ?: return
        Tracker.track(
            "exporttoemail",
            "launcher",
            bundle.getString("launcherid", ""),
            UserSession.getUserId(context.applicationContext) ?: ""
        )
    }

    override fun onBackPressed(): Boolean {
        // With no adapter, back handling goes straight to the base class. In edit mode, back only
        // leaves edit mode and consumes the event.
        val adapter = getContactAdapter() ?: return super.onBackPressed()
        // Leave edit mode first instead of going back
        if (adapter.isEditMode) {
            adapter.toggleEditMode()
            return true
        }
        return super.onBackPressed()
    }

    override fun getAllItems(): ArrayList<Any> {
        val list = ArrayList<Any>()
        // For example, 2 contacts and 1 request give [myContactsHeaderTag, c1, c2,
        // sentRequestHeaderTag, r1]. Own contacts always come before sent requests.
        list.add(0, myContactsHeaderTag)
        list.addAll(viewModel.getAllMyContacts())
        list.add(sentRequestHeaderTag)
        list.addAll(viewModel.getAllSentRequests())
        return list
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_contact_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before loadData(false), so the first results find both refresh
        // layouts and the search watcher in place.
        ViewHelper.setupLayout(view as ViewGroup)
        setupDiscoverButtons(view)
        view.swipeRefreshLayout.setOnRefreshListener(this)
        view.emptyRefreshLayout.setOnRefreshListener(this)
        view.searchView.addTextChangedListener(this)
        viewModel.loadData(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // For request code 0, RESULT_OK with "RESULT_REFRESH" recounts pending requests and
            // reloads. OK with any other or empty result does nothing. Any other result code, or
            // any other request code, re-syncs the discover toggle.
            0 -> {
                if (Activity.RESULT_OK == resultCode) {
                    data ?: return
                    val result = data.getStringExtra("KEY_RESULT")
                    if (StringUtils.isEmpty(result)) {
                        return
                    }
                    if ("RESULT_REFRESH" == result) {
                        updateContactCount(viewModel.countPendingRequests())
                        onRefresh()
                    }
                } else {
                    updateDiscoverToggle()
                }
            }
            else -> updateDiscoverToggle()
        }
    }

    override fun onContactDismissed(dbRow: DbRow) {
        // Removes only the row from the adapter and does not re-check the banner, unlike
        // removeMyContact.
        getContactAdapter()?.removeContact(dbRow)
    }

    private fun handleHomeItem(item: MenuItem): Boolean {
        // Retrieve the current activity or return the default option selection
        val activity = activity ?: return super.onOptionsItemSelected(item)
        val supportFragmentManager = activity.supportFragmentManager
        // With an empty back stack, edit mode is left and false is returned, and without edit mode
        // the base class decides. With one or more entries, false is returned.
        val backStackEntryCount = supportFragmentManager.backStackEntryCount

        // If there's no back stack entry (backStackEntryCount <= 0), toggle edit mode if applicable
        if (backStackEntryCount <= 0) {
            val adapter = getContactAdapter() ?: return super.onOptionsItemSelected(item)
            if (adapter.isEditMode) {
                adapter.toggleEditMode()
                return false
            }

            // If there are one or more entries on the back stack (backStackEntryCount >= 1), return false
        } else if (1 <= backStackEntryCount) {
            return false
        }

        // Call the parent class's onOptionsItemSelected to handle other cases
        return super.onOptionsItemSelected(item)
    }

    fun updateContactCount(requestCount: Int?) {
        val view = this.view ?: return
        // A null count changes nothing. For example, 3 shows "3" and a description of "3 "
        // followed by the localized pending label. 0 hides the banner and re-checks topView.
        if (requestCount != null) {
            if (requestCount > 0) {
                VisibilityUtils.show(view.topView)
                VisibilityUtils.show(view.viewContactRequest)
                view.viewContactRequest.setOnClickListener(ContactsClickListener(this))
                view.tvContactRequestCount.text = requestCount.toString()
                updateTopViewBackground(view)
                view.viewContactRequest.contentDescription = "$requestCount ${LocalizedText.getLocalized("networking_label_pending_requests")}"
            } else {
                VisibilityUtils.hide(view.viewContactRequest)
                updateTopViewVisibility(view)
            }
        }
    }

    companion object

    fun enablePanelTouch(view: View) {
        // enablePanelTouch and disablePanelTouch are paired with collapsePanel and expandPanel, so
        // the panel can only be dragged while it is not expanded.
        view.slidingLayout.setTouchEnabled(true)
    }

    fun disablePanelTouch(view: View) {
        view.slidingLayout.setTouchEnabled(false)
    }

    override fun collapsePanel() {
        val view = view ?: return
        // Collapses only from the expanded or anchored state. Touch is turned back on in every
        // case.
        if (isPanelExpanded()) {
            view.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
        enablePanelTouch(view = view)
    }
}
