/*
 * Shows a scavenger hunt's items for a launcher, or for a nested group, and records items as the
 * user scans their codes. onCreate reads the arguments and the launcher row. onViewCreated then
 * builds the scan button, creates the repository and starts background loads whose results come
 * back on the main thread. A scan result arrives in onActivityResult and is looked up in the
 * repository. A new match is marked in the adapter and recorded on an io thread, and then
 * checkCompletion shows a congratulations page or alert once every item in the group is scanned.
 */
package com.melvovio.app.modules.scavengerhunt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListFragment;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.Gallery;
import com.melvovio.app.modules.favorites.email.EmailDialog;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

/**
 * List screen whose rows come from ScavangerAdapter; the fields below hold state shared between
 * the lifecycle callbacks and the scan flow.
 */
public class ScavengerHuntFragment extends BaseListFragment {

    /**
     * Created in onViewCreated before loadItems runs; every load, lookup, scan record and
     * completion check goes through this instance.
     */
    ScavengerHunt repository;
    /**
     * Passed to the scanner; onActivityResult handles only results carrying this code and forwards
     * any other result to super.
     */
    private final int SCAN_REQUEST_CODE = 650;
    /**
     * Id of the info item that onCreateOptionsMenu adds only when the launcher has a
     * splashscreenurl.
     */
    private final int INFO_MENU_ID = 16;
    /**
     * Null until the first item list is shown, which is why checkCompletion returns early when it
     * is unset.
     */
    private ScavangerAdapter adapter;
    private String launcherId;
    /**
     * Launcher row looked up by launcherId in onCreate; it supplies eventid, description and
     * splashscreenurl.
     */
    private DbRow launcher;
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Scopes item loading, scancode lookup and the all-scanned check to one group.
     */
    private String groupId;
    private ProgressBar progressBar;


    /**
     * Builds a fresh adapter over the given list rather than changing the old one, so each row's
     * icon follows that list's scanTime values.
     */
    void showItems(List<HuntItem> items){
        adapter = new ScavangerAdapter(getActivity(), items);
        setListAdapter(adapter);
    }



    /**
     * Does the same as showItems: a new adapter replaces the previous one entirely.
     */
    void refreshItems(List<HuntItem> items) {
        adapter = new ScavangerAdapter(getActivity(), items);
        setListAdapter(adapter);
    }

    /**
     * isNested is true when onListItemClick opened this screen for a group row; otherwise the
     * source is the launcher.
     */
    private String getSourceType() {
        return getArguments().getBoolean("isNested", false) ? "group" : "launcher";
    }

    /**
     * For a nested screen this also tracks a "group" event, so each call fires one extra tracking
     * event; onActivityResult, for example, calls it once per scan.
     */
    private String getSourceId() {
        String sourceId;

        if (getArguments().getBoolean("isNested", false)) {
            sourceId = groupId;
            Tracker.Events.track("group", sourceId);
        } else {
            sourceId = getArguments().getString("launcherid", null);
        }

        return sourceId;
    }

    /**
     * Needs progressBar, which onViewCreated assigns.
     */
    final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The scanned code comes back through onActivityResult with SCAN_REQUEST_CODE.
     */
    private void openScanner() {
        Navigator.openForResult(getActivity(), new Intent(), Navigator.SCANNER, LocalizedText.getLocalized("scan_title_scan"), SCAN_REQUEST_CODE);
    }

    /**
     * Runs after a scan has been written, so allItemsScanned sees it. A congratulations URL wins
     * over a congratulations text; with neither, nothing is shown.
     */
    final void checkCompletion() {
        if (adapter == null) return;

        final DbRow submitter = DatabaseHelper.findFirst("scavengerhunt", "launcherid", this.launcherId);

        if (repository.allItemsScanned(groupId)) {
            Tracker.Events.track("scavengerhuntcomplete", getSourceType(), getSourceId(), groupId);


            if (submitter.has("congratulationsurl")) {
                final Intent intent = new Intent();
                final String url = submitter.getString("congratulationsurl");
                // Appends appid and deviceid with the right separator: "page" becomes
                // "page?appid=…", while "page?x=1" becomes "page?x=1&appid=…".
                intent.putExtra("url", url + (url.contains("?") ?  "&" : "?") + "appid=" + AppConfig2.appId + "&deviceid=" + DeviceIds.getDeviceId(getActivity()));
                Navigator.open(getActivity(), intent, Navigator.WEB, LocalizedText.getLocalized("catalog_title_detail"));
            } else if (submitter.has("congratulationstext")) {
                AlertDialogs.showAlert(getActivity(), false, "", submitter.getString("congratulationstext"));
            }

        }
    }

    /*
     * Displays the splash screen images, only once per event.
     */
    private void showSplashIfNeeded() {

        // The shown flag is set before the gallery starts, so it stays set even if the user leaves
        // the gallery at once.
        if (this.launcher.has("splashscreenurl")) {
            if (!repository.isExplanationImageShown(launcher.getStringOrDefault("eventid", false))) {
                repository.setExplanationImageShown(launcher.getStringOrDefault("eventid", false), true);
                Intent intent = new Intent(getActivity(), Gallery.class);
                intent.putExtra("urls", this.launcher.getString("splashscreenurl"));
                intent.putExtra("showClose", true);
                startActivity(intent);
            }
        }

    }

    /**
     * Fetches the event on an io thread with a separate ScavengerHunt instance, not the
     * repository, and delivers the result to ActionCallback on the main thread.
     */
    private void loadEvent() {

        Observable.fromCallable(() -> new ScavengerHunt().fetchScavengerHunt(this.launcher.getString("eventid")))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ActionCallback(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the subscriptions are cleared; rootView is kept and reused by onCreateView.
        disposables.clear();
    }


    /**
     * Any non-empty scanTime counts as scanned for getView and onActivityResult. A visible row is
     * animated in place; an offscreen row is redrawn through notifyDataSetChanged when it scrolls
     * back.
     */
    public void markItemScanned(int position) {
        final HuntItem item = adapter.getItem(position);

        if (item == null) {
            return;
        }

        item.scanTime = "0"; // any value

        View view = adapter.getViewAt(position);

        if (view == null) {
            // Update the data
            adapter.notifyDataSetChanged();
        } else {
            final TextView initial = (TextView) view.findViewById(R.id.initial);
            final ImageView icon = (ImageView) view.findViewById(R.id.icon);

            initial.animate().alpha(0f).setDuration(1000);

            // Alpha is zeroed before the icon becomes visible, so the checked icon fades in over
            // 1000 ms instead of flashing.
            icon.setAlpha(0f);
            icon.setVisibility(View.VISIBLE);
            icon.animate().alpha(1f).setDuration(1000);
            icon.setImageResource(R.drawable.scavenger_checked);

        }
    }

    /**
     * Loads the group's items on an io thread and hands them to ItemsCallback on the main thread.
     */
    public void loadItems() {

        Observable.fromCallable(() -> repository.loadItems( groupId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ItemsCallback(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reopens the splash gallery whatever the shown flag says; super is still called for every
        // item.
        if (item.getItemId() == INFO_MENU_ID) {
            Intent intent = new Intent(getActivity(), Gallery.class);
            intent.putExtra("urls", this.launcher.getString("splashscreenurl"));
            intent.putExtra("showClose", true);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments must be set here. launcher must exist before onViewCreated and
        // onCreateOptionsMenu read it.
        this.launcherId = getArguments().getString("launcherid");
        launcher = DatabaseHelper.findFirst("launchers", "id", this.launcherId);
        this.groupId = getArguments().getString("groupid"); // is the container id of catalog's items
    }

    /**
     * The row is found by code in the current adapter, and nothing is recorded when no row carries
     * the code. The UI is updated first, then the scan is written in the background, and
     * checkCompletion runs only after the write.
     */
    private void markScanned(String scancode) {
        final int position = adapter.findPosition(scancode);

        if (position == -1) return;

        markItemScanned(position);
        final HuntItem item = adapter.getItem(position);

        Observable.fromCallable(() -> {
            repository.recordScan(this.launcher.getString("eventid"), item.id);
            return true;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> checkCompletion());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // One root view is kept for the fragment's life; a reused view is first detached from its
        // old parent, since a view can have only one parent.
        if (NetworkUtils.isNull(rootView)) {
            rootView = inflater.inflate(R.layout.fragment_scavenger_hunt, container, false);
        } else {
            viewReused = true;
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        Analytics.register(this, Analytics.buildId("92", "list", null));
        final TextView tv = (TextView) view.findViewById(R.id.description);

        if (launcher.has("description")) tv.setText(launcher.getString("description"));
        else tv.setVisibility(View.GONE);

        final ImageView button = (ImageView) view.findViewById(R.id.add_button);
        button.setVisibility(View.VISIBLE);

        // The oval takes navbarColor; on a white bar the QR icon is tinted navigationColor so it
        // stays visible.
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(LocalizedText.getInt("navbarColor"));

        if (LocalizedText.getInt("navbarColor") == Color.WHITE)
            button.setImageDrawable(ViewHelper.tintDrawable(getActivity(), R.drawable.icon_qr, LocalizedText.getInt("navigationColor")));

        button.setBackground(oval);
        button.setContentDescription(LocalizedText.getLocalized("general_action_scan"));

        // Logged-in users scan at once. Guests with no stored email get the email dialog, and the
        // scanner opens afterwards only if an email was saved. Guests with an email go straight to
        // the scanner.
        button.setOnClickListener(v -> {
            if (UserSession.isLoggedIn(TCApplication.getInstance().getApplicationContext())) {
                openScanner();
            } else if (StringUtils.isEmpty(UserSession.getEmail(TCApplication.getInstance().getApplicationContext()))) {
                new EmailDialog(v.getContext(), () -> {
                    if (!StringUtils.isEmpty(UserSession.getEmail(TCApplication.getInstance().getApplicationContext())))
                        openScanner();
                }, "").show();
            } else {
                openScanner();
            }
        });

        // Create the repository and load the items
        repository = new ScavengerHunt();
        // The repository must be assigned before this call because loadItems reads it.
        loadItems();
        loadEvent();
        showSplashIfNeeded();

        // For nested screens getSourceId also fires the "group" event here.
        Tracker.Events.track(getSourceType(), getSourceId());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (this.launcher.has("splashscreenurl")) {
            MenuItem menuItem = menu.add(0, INFO_MENU_ID, 0, LocalizedText.getLocalized("scavengerhunt_action_info"));
            menuItem.setIcon(ViewHelper.tintDrawable(getActivity(), R.drawable.ic_info, LocalizedText.getInt("navigationColor")));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final HuntItem item = (HuntItem) l.getItemAtPosition(position);

        // When the repository found groups, each row is a group and opens a nested copy of this
        // screen; otherwise it opens the item's detail page.
        if (repository.isGroupsFound()) {
            // Is a group
            final Intent intent = new Intent();

            intent.putExtra("groupid", item.id);
            intent.putExtra("isNested", true);

            Navigator.open(getActivity(), intent, Navigator.GROUP, item.title);
        } else {
            // Is an item
            final Intent intent = new Intent();
            intent.putExtra("id", item.id);
            Navigator.open(getActivity(), intent, Navigator.DETAIL, LocalizedText.getLocalized("catalog_title_detail"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == SCAN_REQUEST_CODE) {

            // A null result intent is ignored.
            if (data != null) {
                final String scancode = data.getStringExtra("SCAN_RESULT");

                Tracker.Events.track("scannedscavengerhunt", getSourceType(), getSourceId(), scancode);

                AppConfig2.Dev.debug("Scavenger Hunt", "Scan code : " + scancode);


                // The lookup goes through the repository, not the adapter. An empty id means no
                // match, an empty scanTime means not yet scanned, and anything else is a repeat
                // scan.
                HuntItem item = repository.findItemByScancode(groupId, scancode);

                if (StringUtils.isEmpty(item.id)) {
                    Toast.makeText(getActivity(), LocalizedText.getLocalized("scavengerhunt_label_no_results_for_this_code"), Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(item.scanTime)) {
                    markScanned(scancode);
                }else {
                    Toast.makeText(getActivity(), LocalizedText.getLocalized("scavengerhunt_label_already_scanned"), Toast.LENGTH_SHORT).show();
                }

            }


        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private class ScavangerAdapter extends ArrayAdapter<HuntItem> {


        public ScavangerAdapter(Context context, List<HuntItem> items) {
            super(context, 0, items);
        }

        /**
         * Converts an adapter position to a child index. With first visible 5 and 4 children, last
         * is 8: position 7 gives child 2, while position 9 gives null.
         */
        public View getViewAt(int position) {
            int first = getListView().getFirstVisiblePosition();
            int last = first + getListView().getChildCount() - 1;

            if (position < first || position > last) {
                // just ignore, we're not responsible for updating offscreen views
                // since they'll be updated when they scroll back into view
                return null;
            }

            return getListView().getChildAt(position - first);
        }

        /**
         * Reuses a recycled row when given one, hides both subtitles, and shows the trophy until
         * scanTime is set, then the check mark.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            final HuntItem item = getItem(position);

            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.cell_tcobject_square, parent, false);
            }

            final TextView title = (TextView) view.findViewById(R.id.text);
            final TextView sub1 = (TextView) view.findViewById(R.id.sub1);
            final TextView sub2 = (TextView) view.findViewById(R.id.sub2);
            final ImageView icon = (ImageView) view.findViewById(R.id.icon);


            title.setText(item.title);
            sub1.setVisibility(View.GONE);
            sub2.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);

            if (StringUtils.isEmpty(item.scanTime)) {
                icon.setImageResource(R.drawable.scavenger_throphy);
            } else {
                icon.setImageResource(R.drawable.scavenger_checked);
            }

            return view;
        }

        /**
         * Linear scan returning the first row whose non-empty code equals scancode exactly; rows
         * without a code are skipped, and -1 means no row matched.
         */
        public int findPosition(String scancode) {
            final int count = getCount();

            for (int i = 0; i < count; i++) {
                final HuntItem item = getItem(i);

                if (!StringUtils.isEmpty(item.code)) {
                    if (item.code.equals(scancode)) {
                        return i;
                    }

                }
            }

            return -1;
        }
    }
}
