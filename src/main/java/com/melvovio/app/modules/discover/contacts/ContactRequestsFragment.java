/*
 * Shows the pending contact requests as a stack of swipeable cards fed by a ContactViewModel. Once
 * the view exists, it sets this fragment as the view model's listener, wires the card adapter and
 * the swipe listener, observes the pending requests and then starts loading them. Loaded rows
 * reach setContacts through ContactListUpdateObserver, which refills the adapter, toggles the
 * empty message and lays the cards out again. Errors open a dialog whose confirm listener is told
 * whether to finish.
 */
package com.melvovio.app.modules.discover.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.networking.helper.NetworkingListener;
import com.melvovio.app.modules.networking.view.viewmodel.ContactViewModel;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.LoopdSwipeAdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact requests I received, as a stack of cards: swiped right the request is accepted, swiped
 * left it is denied. The panel that opened the screen reloads its lists when it shows again.
 */
public class ContactRequestsFragment extends BaseFragment implements NetworkingListener {
    private ContactViewModel viewModel;
    private ContactRequestAdapter adapter;

    public ContactViewModel getViewModel() {
        return viewModel;
    }

    public ContactRequestAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_requests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment, so it outlives configuration changes for as
        // long as the fragment exists.
        viewModel = ViewModelProviders.of(this).get(ContactViewModel.class);
        viewModel.setListener(getViewLifecycleOwner(), this);
        adapter = new ContactRequestAdapter(view.getContext());
        LoopdSwipeAdapterView cards = view.findViewById(R.id.contactRequestsView);
        cards.setAdapter(adapter);
        cards.setSwipeListener(new ContactSwipeListener(this));
        ((TextView) view.findViewById(R.id.tvNoContactRequests)).setText(LocalizedText.getLocalized("networking_label_no_contact_requests"));
        // The observer is registered before loading starts and is tied to the view lifecycle, so
        // updates stop once the view is destroyed.
        viewModel.getPendingRequests().observe(getViewLifecycleOwner(), new ContactListUpdateObserver<>(this));
        viewModel.loadPendingRequests();
        view.post(new SelectedViewAccessibilityTask(view));
    }

    public void setContacts(ArrayList<DbRow> contacts) {
        // A null list is ignored and the current cards stay.
        if (contacts == null) return;
        adapter.setItems(contacts);
        checkEmptyState();
        relayoutCards();
    }

    public void checkEmptyState() {
        View view = getView();
        if (view == null) return;
        view.findViewById(R.id.tvNoContactRequests).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void relayoutCards() {
        View view = getView();
        if (view == null) return;
        view.findViewById(R.id.contactRequestsView).requestLayout();
        // The accessibility task is posted so it runs after the layout request has been queued.
        view.post(new SelectedViewAccessibilityRunnable(view));
    }

    /** The panel that opened this screen reloads its lists. */
    public void finishWithRefresh() {
        // The result extra asks the opener to refresh its lists; setting it does not close the
        // screen, which closeFragment does.
        Intent intent = new Intent();
        intent.putExtra("KEY_RESULT", "RESULT_REFRESH");
        setResult(Activity.RESULT_OK, intent);
    }

    public void closeFragment() {
        Navigator.finish(this);
    }

    @Override
    public void showError(String msgLocalization, boolean finishActivity) {
        // Without a view there is no context for the dialog, so the error is not shown.
        if (getView() == null) return;
        AlertDialogs.show(getView().getContext(), false, "", LocalizedText.getLocalized(msgLocalization),
                LocalizedText.getLocalized("general_alert_button_ok"), new DialogConfirmListener(this, finishActivity));
    }

    /** The request cards: the sender's picture, name, function and company, interests. */
    public static class ContactRequestAdapter extends BaseAdapter {
        private final Context context;
        private final List<DbRow> items = new ArrayList<>();

        ContactRequestAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces every card with the given rows, which are copied into the adapter's own list.
         */
        void setItems(List<DbRow> contacts) {
            items.clear();
            items.addAll(contacts);
            notifyDataSetChanged();
        }

        public void removeItem(int position) {
            // A position past the end removes nothing but still notifies; the position must not be
            // negative.
            if (position < items.size()) items.remove(position);
            notifyDataSetChanged();
        }

        public int getScreenWidth() {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        public int getScreenHeight() {
            return context.getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DbRow getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids move when a card is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused when one is given, and a card layout is inflated
            // otherwise.
            View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_contact_request, parent, false);
            DbRow contact = getItem(position);
            ((TextView) view.findViewById(R.id.tvContactName)).setText(contact.joinValues("firstname", "name"));
            ((TextView) view.findViewById(R.id.tvContactCompany)).setText(
                    StringUtils.combine(" at ", contact.getString("function"), contact.getString("company")));
            ((TextView) view.findViewById(R.id.tvContactInterests)).setText(contact.getString("interests", ""));
            // The picture is loaded later by a task posted to the card view's queue, not during
            // getView.
            view.post(new ProfileImageLoader(this, view, contact));
            return view;
        }
    }
}
