/*
 * Shows switches for the user's discoverable and show-interests settings and sends each toggle to
 * a fragment-scoped view model. A discoverable change opens a blocking progress dialog. The view
 * model's updateStatus LiveData then delivers a status string through ErrorObserver and
 * forwardError to handleUpdateError, which dismisses the dialog and, on failure, shows a toast and
 * flips the switch back. The interests switch gets no dialog and no result handling here. onCreate
 * creates the view model before onViewCreated reads from it.
 */
package com.melvovio.app.modules.discover.contacts

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import com.dabpumps.d_events.R
import com.melvovio.app.BaseFragment
import com.melvovio.app.modules.networking.view.viewmodel.DiscoverableViewModel
import com.melvovio.app.utils.Tracker.Analytics
import com.melvovio.app.utils.ViewHelper
import com.melvovio.app.utils.VisibilityUtils
import com.melvovio.app.utils.localization.LocalizedText
import ui.resource.ids.ViewIds

class DiscoverableSettingsFragment : BaseFragment(), OnCheckedChangeListener {
    /**
     * Only ever cleared here; nothing in this class adds entries.
     */
    private var viewCache: HashMap<Any, Any>? = null
    /**
     * Reassigned with a new dialog on each discoverable change, so it holds the dialog for the
     * latest request.
     */
    private lateinit var progressDialog: ProgressDialog
    private lateinit var viewModel: DiscoverableViewModel

    /**
     * Returns early when the fragment has no view, so nothing is shown, reverted or dismissed
     * then. Unrecognised status strings, including null, are ignored.
     */
    private fun handleUpdateError(error: String?) {
        val view = view ?: return
        when (error) {
            "ERROR_UPDATE_DISCOVERABLE_INTERNET_UNAVAILABLE" -> {
                showToast(
                    view.getContext(),
                    "general_alert_message_please_check_your_connection"
                )
                // Revert the switch without notifying this listener
                view.findViewById<SwitchCompat>(ViewIds.switchDiscoverable)
                    .setOnCheckedChangeListener(null)
                // The user's tap already moved the switch, so inverting it restores the earlier
                // value: a failed attempt to turn it on leaves it off again.
                view.findViewById<SwitchCompat>(ViewIds.switchDiscoverable)
                    .setChecked(!view.findViewById<SwitchCompat>(ViewIds.switchDiscoverable).isChecked)
                view.findViewById<SwitchCompat>(ViewIds.switchDiscoverable)
                    .setOnCheckedChangeListener(this)
                dismissProgressDialog()
            }
            "ERROR_UPDATE_DISCOVERABLE_UNKNOWN" -> {
                showToast(
                    view.getContext(),
                    "general_alert_message_something_wrong"
                )
                // Revert the switch without notifying this listener
                view.findViewById<SwitchCompat>(ViewIds.switchDiscoverable)
                    .setOnCheckedChangeListener(null)
                view.findViewById<SwitchCompat>(ViewIds.switchDiscoverable)
                    .setChecked(!view.findViewById<SwitchCompat>(ViewIds.switchDiscoverable).isChecked)
                view.findViewById<SwitchCompat>(ViewIds.switchDiscoverable)
                    .setOnCheckedChangeListener(this)
                dismissProgressDialog()
            }
            "ERROR_UPDATE_DISCOVERABLE_SUCCESS" -> {
                // A success status only closes the dialog and leaves the switch as the user set
                // it.
                dismissProgressDialog()
            }
        }
    }

    /**
     * The dialog stays up until a status arrives from the view model through the observer
     * registered in onCreate.
     */
    private fun updateDiscoverable(checked: Boolean) {
        showProgressDialog()
        viewModel.changeDiscoverable(checked)
    }

    /**
     * No dialog is shown and no revert happens for this setting, because handleUpdateError only
     * touches the discoverable switch.
     */
    private fun updateShowInterest(checked: Boolean) {
        viewModel.changeShowInterest(checked)
    }

    private fun dismissProgressDialog() {
        progressDialog.dismiss()
    }

    private fun showProgressDialog() {
        progressDialog = ProgressDialog(getContext())
        progressDialog.setMessage(LocalizedText.getLocalized("general_alert_message_loading"))
        // With cancel disabled, only handleUpdateError can close the dialog.
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewHelper.initViewGroup(view as ViewGroup)
        // The stored state is set before the listener is attached, so filling in the initial value
        // does not send an update.
        view.findViewById<SwitchCompat>(ViewIds.switchDiscoverable).isChecked =
            viewModel.isDiscoverable()
        view.findViewById<SwitchCompat>(ViewIds.switchDiscoverable).setOnCheckedChangeListener(this)
        view.findViewById<SwitchCompat>(ViewIds.switchDiscoverable).contentDescription =
            LocalizedText.getLocalized("networking_label_discoverable")
        // Without interests the interest card is hidden and its switch never gets a listener.
        if (viewModel.hasInterests()) {
            VisibilityUtils.show(view.findViewById<CardView>(ViewIds.viewInterestSetting))
            view.findViewById<SwitchCompat>(ViewIds.switchShowInterest).isChecked =
                viewModel.isShowingInterests()
            view.findViewById<SwitchCompat>(ViewIds.switchShowInterest)
                .setOnCheckedChangeListener(this)
            view.findViewById<SwitchCompat>(ViewIds.switchShowInterest).contentDescription =
                LocalizedText.getLocalized("networking_label_display_interests")
        } else {
            VisibilityUtils.hide(view.findViewById<CardView>(ViewIds.viewInterestSetting))
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Clicks from any other button id fall through and do nothing.
        when (buttonView.id) {
            R.id.switchDiscoverable -> {
                updateDiscoverable(isChecked)
            }
            R.id.switchShowInterest -> {
                updateShowInterest(isChecked)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(
            DiscoverableViewModel::class.java
        )
        // The fragment is the lifecycle owner, so status strings reach the observer only while the
        // fragment is at least started.
        viewModel.updateStatus().observe(
            this,
            ErrorObserver(this)
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Analytics.track(
            this,
            Analytics.createEvent("19", "list", null)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached here; the fragment framework adds the returned view to the container.
        return inflater.inflate(R.layout.layout_networking_setting_fragment, container, false)
    }

    private fun showToast(context: Context, text: String) {
        Toast.makeText(context, LocalizedText.getLocalized(text), Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    companion object {
        /**
         * Gives ErrorObserver a way to call the private handler on a particular fragment instance.
         */
        fun forwardError(instance: DiscoverableSettingsFragment, error: String?) {
            instance.handleUpdateError(error)
        }
    }
}
