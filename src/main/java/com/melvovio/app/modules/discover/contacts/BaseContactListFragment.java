/*
 * Abstract base for contact grid screens. Subclasses supply the list contents through
 * loadContacts, plus how sorting, the empty state and granted permissions are handled; this class
 * runs the sort and export dialogs, the permission round trip and the text search. Typed text goes
 * through afterTextChanged, which filters getAllItems into the adapter's filtered list, or drops
 * the filter when the text is empty. The nested ContactAdapter merges its own-contacts section
 * with a second section, draws headers and contact cells, and sends clicks, connects and deletes
 * back to the fragment it finds when attached.
 */
package com.melvovio.app.modules.discover.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.contacts.home.ContactRepository;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Base of the networking lists (the contacts panel, the discovered people): a two-column grid of
 * contact cells under section headers, searched by the screen's search field, sorted by the sort menu,
 * exported to the address book or by e-mail once the permission is granted.
 */
public abstract class BaseContactListFragment extends BaseFragment implements TextWatcher {
    /**
     * These request codes are passed to requestPermissions and matched again in
     * onPermissionGranted to pick the hook, so the two must differ.
     */
    private static final int REQUEST_CONTACTS_PERMISSION = 81;
    private static final int REQUEST_STORAGE_PERMISSION = 82;

    protected static final int discoveredActionCode = 1;
    protected static final int sentRequestsActionCode = 2;
    protected static final int myContactsActionCode = 3;
    protected static final int sortFirstNameCode = 4;
    protected static final int filterActionCode = 5;

    /** Section headers in the lists: each is the localization key of its title. */
    protected final String sentRequestHeaderTag = "networking_label_sent_requests";
    protected final String myContactsHeaderTag = "networking_label_my_contacts";
    protected final String discoveredHeaderTag = "networking_title_discovered_contacts";
    protected final String nearbyHeaderTag = "networking_label_contacts_nearby";

    /**
     * Set by subclasses through setContactAdapter. While it is null, the search does nothing and
     * getItemTypeAt reports every position as a contact.
     */
    private ContactAdapter contactAdapter;

    public ContactAdapter getContactAdapter() {
        return contactAdapter;
    }

    public void setContactAdapter(ContactAdapter contactAdapter) {
        this.contactAdapter = contactAdapter;
    }

    public abstract void sortByFirstName();

    public abstract void sortByLastName();

    public abstract void sortByCompany();

    public abstract void sortByMostRecent();

    /** No contact matches (the list is empty). */
    public abstract void showEmptyState();

    /**
     * This is the counterpart of showEmptyState; the search calls it when there are matches or
     * when the text has been cleared.
     */
    public abstract void showContactList();

    public abstract void onEditModeChanged(boolean editMode);

    /**
     * Called once WRITE_CONTACTS is held, either at once if it was already granted or after the
     * user grants it.
     */
    public abstract void onContactsPermissionGranted();

    /**
     * Called once WRITE_EXTERNAL_STORAGE is held, either at once or after the user grants it.
     */
    public abstract void onStoragePermissionGranted();

    /**
     * The adapter's click handlers call these hooks, which do nothing unless a subclass overrides
     * them.
     */
    public void onContactClicked(DbRow contact) {
    }

    public void onConnectClicked(DbRow contact) {
    }

    public void onSendContactRequest(DbRow contact) {
    }

    public void onDeleteContact(DbRow contact) {
    }

    public void onStatusClicked(DbRow contact) {
    }

    /** What the screen lists (headers and contacts); the search looks in these. */
    public ArrayList<Object> loadContacts() {
        return new ArrayList<>();
    }

    /**
     * This is the source the search reads, and by default it is loadContacts itself, so overriding
     * loadContacts alone changes what the search looks through.
     */
    public ArrayList<Object> getAllItems() {
        return loadContacts();
    }

    /**
     * Builds a two-column grid whose span for each item comes from a ContactSpanSizeLookup that is
     * given this fragment.
     */
    public GridLayoutManager createGridLayoutManager(Context context) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new ContactSpanSizeLookup(this));
        return layoutManager;
    }

    /**
     * Before an adapter is set, every position reports the contact type.
     */
    public int getItemTypeAt(int position) {
        return contactAdapter == null ? getContactViewType() : contactAdapter.getItemViewType(position);
    }

    /**
     * The adapter's own getItemViewType only ever yields the header type or the contact type; the
     * loading, empty and error types are exposed through these getters.
     */
    public int getHeaderViewType() {
        return ContactAdapter.TYPE_HEADER;
    }

    public int getLoadingViewType() {
        return ContactAdapter.TYPE_LOADING;
    }

    public int getEmptyViewType() {
        return ContactAdapter.TYPE_EMPTY;
    }

    public int getErrorViewType() {
        return ContactAdapter.TYPE_ERROR;
    }

    public int getContactViewType() {
        return ContactAdapter.TYPE_CONTACT;
    }

    /** Shows {@code fragment} over this screen; back returns here. */
    public void showFragmentInActivity(FragmentActivity activity, Fragment fragment) {
        // When the host is not a TCActivity, nothing is shown.
        if (activity instanceof TCActivity) ((TCActivity) activity).showFragment(fragment, true);
    }

    public void showFragment(FragmentActivity activity, Fragment fragment) {
        showFragmentInActivity(activity, fragment);
    }

    public void clearSearchField() {
        View view = getView();
        // Returns quietly when the view or its searchView is gone. The text is set only if the
        // field is non-empty, so an already empty field does not fire afterTextChanged again.
        EditText searchView = view == null ? null : view.findViewById(R.id.searchView);
        if (searchView != null && searchView.length() > 0) searchView.setText("");
    }

    public void showSortMenu() {
        // The order of this list must match onContactItemClick: index 0 is first name, 1 is last
        // name, 2 is company and 3 is most recent.
        List<ListItem> items = new ArrayList<>();
        items.add(new ListItem(0, LocalizedText.getLocalized("networking_label_sort_first_name")));
        items.add(new ListItem(0, LocalizedText.getLocalized("networking_label_sort_last_name")));
        items.add(new ListItem(0, LocalizedText.getLocalized("networking_label_sort_company")));
        items.add(new ListItem(0, LocalizedText.getLocalized("networking_label_sort_most_recent")));
        AlertDialogs.showList(getContext(), LocalizedText.getLocalized("networking_label_order_by"), items,
                new ContactItemClickListener(this));
    }

    public void onSortMenuSelected() {
        showSortMenu();
    }

    /**
     * Any position other than 0 to 2, including a negative one, falls through to the most-recent
     * sort.
     */
    public void onContactItemClick(int position) {
        if (position == 0) sortByFirstName();
        else if (position == 1) sortByLastName();
        else if (position == 2) sortByCompany();
        else sortByMostRecent();
    }

    public void showExportOptions() {
        // The order of this list must match onRequestItemClick: index 0 is the address book and 1
        // is e-mail.
        List<ListItem> items = new ArrayList<>();
        items.add(new ListItem(0, LocalizedText.getLocalized("networking_label_export_address_book")));
        items.add(new ListItem(0, LocalizedText.getLocalized("networking_label_export_email")));
        AlertDialogs.showList(getContext(), LocalizedText.getLocalized("networking_label_export"), items,
                new RequestItemClickListener(this));
    }

    /**
     * Position 0 asks for WRITE_CONTACTS, and any other position asks for WRITE_EXTERNAL_STORAGE.
     */
    public void onRequestItemClick(int position) {
        if (position == 0) requestPermission(Manifest.permission.WRITE_CONTACTS, REQUEST_CONTACTS_PERMISSION);
        else requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSION);
    }

    /**
     * With no context, as when the fragment is detached, nothing happens. A permission that is
     * already held calls the hook at once; otherwise the system dialog opens and its answer
     * arrives in onRequestPermissionsResult.
     */
    private void requestPermission(String permission, int requestCode) {
        Context context = getContext();
        if (context == null) return;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since each request asks for a single permission. An
        // empty result array grants nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) onPermissionGranted(requestCode);
    }

    /**
     * Any other request code is ignored.
     */
    private void onPermissionGranted(int requestCode) {
        if (requestCode == REQUEST_CONTACTS_PERMISSION) onContactsPermissionGranted();
        else if (requestCode == REQUEST_STORAGE_PERMISSION) onStoragePermissionGranted();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** The search: the contacts whose name or company holds the text, under their headers. */
    @Override
    public void afterTextChanged(Editable editable) {
        // Without an adapter, typing has no effect at all, not even the menu refresh below.
        if (contactAdapter == null) return;
        // The text is lower-cased in the default locale, the same way as the row words below, so
        // matching ignores case; for example, " Ann " becomes "ann".
        String text = editable.toString().trim().toLowerCase(Locale.getDefault());
        // Asks the activity to rebuild its options menu after each text change.
        if (getActivity() != null) getActivity().invalidateOptionsMenu();
        // Empty text removes the filter, so the adapter shows all of its sections again.
        if (text.isEmpty()) {
            contactAdapter.setFilteredItems(null);
            showContactList();
            return;
        }
        List<Object> found = new ArrayList<>();
        // Holds the latest header not yet added. A header is added only just before its first
        // matching contact, so sections with no matches disappear from the results.
        Object header = null;
        for (Object item : getAllItems()) {
            // Any entry that is not a DbRow is treated as a section header.
            if (!(item instanceof DbRow)) {
                header = item;
                continue;
            }
            DbRow row = (DbRow) item;
            // Missing fields become empty strings. For example, firstname "Ann", name "Lee" and
            // company "Acme" give "ann lee acme", which the text "n le" matches across the space
            // between the names.
            String words = (row.getString("firstname", "") + " " + row.getString("name", "") + " "
                    + row.getString("company", "")).toLowerCase(Locale.getDefault());
            if (!words.contains(text)) continue;
            if (header != null) {
                found.add(header);
                header = null;
            }
            found.add(row);
        }
        // While the filter is set, the adapter's items() returns it and ignores any later section
        // updates until the text is cleared.
        contactAdapter.setFilteredItems(found);
        if (found.isEmpty()) showEmptyState();
        else showContactList();
    }

    /**
     * The contact cells and section headers. Mode 1: my contacts and the sent requests (edit mode, entered
     * with a long press, deletes them); mode 2: discovered people, each with a connect button.
     */
    public static class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Only TYPE_HEADER and TYPE_CONTACT are returned by getItemViewType.
         */
        static final int TYPE_HEADER = 0;
        static final int TYPE_LOADING = 1;
        static final int TYPE_EMPTY = 2;
        static final int TYPE_ERROR = 3;
        static final int TYPE_CONTACT = 4;

        private boolean showInterests;
        private final boolean showNotes;
        /**
         * Either 1 or 2, as in the class comment; it decides whether edit mode and the long press
         * apply, and how a connected status is shown.
         */
        private final int mode;
        private List<Object> myContacts = new ArrayList<>();
        /**
         * The second section is stored as given by the constructor until updateDiscoveredContacts
         * replaces it with a copy; it must not be null, because items() adds all of it.
         */
        private List<Object> otherContacts;
        /**
         * When this is non-null, it replaces both sections in items().
         */
        private List<Object> filteredItems;
        /**
         * Holds the ids of contacts whose connect request is in progress; their button shows an
         * ellipsis and is disabled.
         */
        private final Set<String> sending = new HashSet<>();
        private boolean editMode;
        private BaseContactListFragment fragment;

        public ContactAdapter(boolean showInterests, List<Object> contacts, int mode, boolean showNotes) {
            this.showInterests = showInterests;
            this.otherContacts = contacts;
            this.mode = mode;
            this.showNotes = showNotes;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The fragment that holds the RecyclerView must be a BaseContactListFragment, or this
            // cast throws.
            fragment = (BaseContactListFragment) FragmentManager.findFragment(recyclerView);
        }

        /**
         * Builds a fresh merged list on every call, with own contacts first; for example, 3 own
         * entries and 4 others give 7 positions. When a filter is set, the filter list itself is
         * returned.
         */
        private List<Object> items() {
            if (filteredItems != null) return filteredItems;
            List<Object> items = new ArrayList<>(myContacts);
            items.addAll(otherContacts);
            return items;
        }

        public boolean isShowingInterests() {
            return showInterests;
        }

        public void showInterestsList() {
            showInterests = true;
            notifyDataSetChanged();
        }

        public void hideInterests() {
            showInterests = false;
            notifyDataSetChanged();
        }

        public boolean isEditMode() {
            return editMode;
        }

        public void toggleEditMode() {
            editMode = !editMode;
            notifyDataSetChanged();
            // The fragment is told after the redraw so it can update its own controls.
            if (fragment != null) fragment.onEditModeChanged(editMode);
        }

        /**
         * Counts only DbRow entries and leaves out the header; for example, a header plus 5
         * contacts gives 5.
         */
        public int getMyContactCount() {
            int count = 0;
            for (Object item : myContacts) if (item instanceof DbRow) count++;
            return count;
        }

        /** The discovered people (mode 2) or the sent requests (mode 1), with their header first. */
        public void updateDiscoveredContacts(String sortOrder, List<Object> contacts) {
            // The list is copied, so later changes to the caller's list do not appear here.
            otherContacts = new ArrayList<>(contacts);
            notifyDataSetChanged();
        }

        public void updateMyContacts(String sortOrder, List<Object> contacts) {
            myContacts = new ArrayList<>(contacts);
            notifyDataSetChanged();
        }

        /**
         * Passing null clears the filter. The given list is kept as it is, not copied.
         */
        void setFilteredItems(List<Object> items) {
            filteredItems = items;
            notifyDataSetChanged();
        }

        public void removeMyContact(DbRow contact) {
            remove(myContacts, contact);
        }

        public void removeContact(DbRow contact) {
            remove(otherContacts, contact);
        }

        /**
         * Walks backwards so that removing an entry does not shift the entries still to be
         * visited, and removes every row with the contact's id. If just one entry is left, such as
         * a lone header, the section is emptied: [header, A] minus A becomes []. The filtered list
         * is not touched.
         */
        private void remove(List<Object> section, DbRow contact) {
            for (int i = section.size() - 1; i >= 0; i--) {
                Object item = section.get(i);
                if (item instanceof DbRow && contact.get("id").equals(((DbRow) item).get("id"))) section.remove(i);
            }
            if (section.size() == 1) section.clear();
            notifyDataSetChanged();
        }

        /**
         * Removing the pending mark brings the connect button back, unless the row's status says
         * otherwise.
         */
        public void clearOperationStatus(DbRow contact) {
            sending.remove(contact.get("id"));
            notifyDataSetChanged();
        }

        public void markAsSent(DbRow contact) {
            setStatus(contact, ContactRepository.STATUS_SENT);
        }

        public void markAsConnected(DbRow contact) {
            setStatus(contact, ContactRepository.STATUS_CONNECTED);
        }

        /**
         * Clears the pending mark and writes the status into every matching row that items()
         * currently returns, which is the filter list while a search is active.
         */
        private void setStatus(DbRow contact, String status) {
            sending.remove(contact.get("id"));
            for (Object item : items()) {
                if (item instanceof DbRow && contact.get("id").equals(((DbRow) item).get("id"))) ((DbRow) item).values.put("status", status);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items().size();
        }

        @Override
        public int getItemViewType(int position) {
            return items().get(position) instanceof DbRow ? TYPE_CONTACT : TYPE_HEADER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every type other than the contact type gets the header layout.
            int layout = viewType == TYPE_CONTACT ? R.layout.item_networking_contact : R.layout.item_networking_header;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = items().get(position);
            View view = holder.itemView;
            // A header's root view is itself the TextView, and the entry's string form is used as
            // a localization key, as with the header tags above.
            if (!(item instanceof DbRow)) {
                ((TextView) view).setText(LocalizedText.getLocalized(String.valueOf(item)));
                return;
            }
            final DbRow contact = (DbRow) item;
            ((TextView) view.findViewById(R.id.tvContactName)).setText(contact.joinValues("firstname", "name"));
            ((TextView) view.findViewById(R.id.tvContactCompany)).setText(
                    StringUtils.combine(" at ", contact.getString("function"), contact.getString("company")));
            TextView interests = view.findViewById(R.id.tvContactInterests);
            interests.setText(contact.getString("interests", ""));
            // Interests are shown only when the adapter is showing interests and the row has a
            // value for them.
            interests.setVisibility(showInterests && contact.hasValue("interests") ? View.VISIBLE : View.GONE);
            ImageLoader.load((ImageView) view.findViewById(R.id.ivProfileImage), contact.getString("imageurl", ""),
                    R.drawable.ic_no_profile_picture);
            TextView status = view.findViewById(R.id.btnContactStatus);
            String state = contact.getString("status", "");
            // Listener, enabled state and visibility are reset first because views are recycled;
            // otherwise a cell that last held a clickable or hidden button would keep that state.
            status.setOnClickListener(null);
            status.setEnabled(false);
            status.setVisibility(View.VISIBLE);
            // The order of these checks sets the priority: edit mode in mode 1 comes first, then
            // sent, connected, pending, and finally connect. For example, a mode 2 row with no
            // status that is not pending gets an enabled connect button.
            if (mode == 1 && editMode) {
                status.setText(LocalizedText.getLocalized("networking_action_delete"));
                status.setEnabled(true);
                status.setOnClickListener(v -> fragment.onDeleteContact(contact));
            } else if (ContactRepository.STATUS_SENT.equals(state)) {
                status.setText(LocalizedText.getLocalized("networking_label_request_sent"));
            } else if (ContactRepository.STATUS_CONNECTED.equals(state)) {
                // In mode 1 a connected contact has no button; in mode 2 it is labelled as
                // connected.
                if (mode == 1) status.setVisibility(View.GONE);
                else status.setText(LocalizedText.getLocalized("networking_label_connected"));
            } else if (sending.contains(contact.get("id"))) {
                status.setText("…");
            } else {
                status.setText(LocalizedText.getLocalized("networking_action_connect"));
                status.setEnabled(true);
                // The id is marked pending and the list redrawn before the fragment is called, so
                // the button shows the ellipsis and stays disabled until markAsSent,
                // markAsConnected or clearOperationStatus runs.
                status.setOnClickListener(v -> {
                    sending.add(contact.get("id"));
                    notifyDataSetChanged();
                    fragment.onConnectClicked(contact);
                });
            }
            view.setOnClickListener(v -> fragment.onContactClicked(contact));
            // Only mode 1 enters edit mode with a long press. Setting null removes any listener a
            // recycled view still carried.
            view.setOnLongClickListener(mode == 1 ? v -> {
                toggleEditMode();
                return true;
            } : null);
        }
    }
}
