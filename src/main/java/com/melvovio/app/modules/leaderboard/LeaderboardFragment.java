/*
 * Shows a ranked leaderboard: the first three fetched rows fill three fixed "podium" slots and the
 * remaining rows fill a RecyclerView. Loading runs in a LeaderAsyncTask at a numeric offset, and
 * its result goes to showLeaders on the main thread, which replaces the shared entries list and
 * rebinds the podium and the list. refresh and updateOffset work out the next offset from the
 * "Position" values already loaded. A swipe refresh steps back 25 positions from the first list
 * row, while pagination continues from the last row. The adapter and the task reach the fragment
 * through weak references and read its entries and currentUserId directly. Taps on any view tagged
 * with a DbRow open the attendee detail screen.
 */
package com.melvovio.app.modules.leaderboard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class LeaderboardFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private LeaderBoardAdapter adapter;
    /**
     * Rows from the most recent non-empty load, replaced wholesale rather than appended. Indices 0
     * to 2 go to the podium and index 3 onward backs the adapter, which reads this field directly.
     */
    private List<DbRow> entries;
    /**
     * Registrant id of the logged-in user, used to highlight that user's list row and to find
     * their rank after the first load.
     */
    private String currentUserId;
    private int textColor;
    /**
     * The single in-flight load; starting a new load cancels this one first.
     */
    private LeaderAsyncTask loadTask;
    /**
     * Offset of the last requested load. It starts at -1 so the first load, made from onCreate, is
     * told apart in showLeaders (negative means initial load, which triggers scrolling to the
     * user).
     */
    private int offset = -1;
    boolean offlineToastShown;
    int firstVisible, lastVisible;
    int loadedCount;
    /**
     * One-based rank of the current user among the list rows, i.e. adapter position + 1, set only
     * on the initial load.
     */
    private int myRank;
    /**
     * Limits the offline toast to once per fragment instance; because the instance is retained,
     * this also holds across configuration changes.
     */
    private boolean offlineToastSent = false;

    private View topRingView1, topRingView2, topRingView3;
    private RoundedImageView topImage1, topImage2, topImage3;
    private TextView topInitials1, topInitials2, topInitials3;
    private TextView topName1, topName2, topName3;
    private TextView topPoints1, topPoints2, topPoints3;

    /**
     * Id used both to add the info menu item and to recognise it in onOptionsItemSelected.
     */
    private final int aroundMeMenuId=77;


    public LeaderboardFragment() {


    }

    /**
     * Detail is blocked only when the user is logged out and the login mode is "loginenabled"; in
     * every other case the row's RegistrantId is passed to the detail screen as "id".
     */
    private void openAttendeeDetail(DbRow row) {
        if (!UserSession.isLoggedIn(getContext())
                && UserSession.getLoginMode(getContext()).equals("loginenabled")) {
            Log.i("TC: Leaderboard", "No permission for details");
        } else {
            Intent intent = new Intent();
            intent.putExtra("id", row.values.get("RegistrantId"));
            Navigator.navigate(getActivity(), intent, Navigator.ATTENDEE_DETAIL, LocalizedText.getLocalized("attendee_title_detail"));
        }
    }


    /**
     * Entry point for swipe refresh (isPagination false) and for loading further rows (true). If a
     * load is already running, it only stops the matching indicator so the user is not left with a
     * spinner for a request that was skipped.
     */
    final void refresh(boolean isPagination) {

        if (loadTask != null && AsyncTask.Status.RUNNING == loadTask.getStatus()) {
            Log.i("TC : Leaderboard", "Skip Loading already loading : " + isPagination);
            hideLoadingIndicator(isPagination);
            return;
        }

        updateOffset(isPagination);



        // The check runs after the load has already been started, so the request is still
        // attempted while offline; the toast only warns, and only the first time.
        if (!offlineToastSent && !NetworkUtils.isConnected(getContext())) {
            String offline = LocalizedText.getLocalized("general_alert_message_please_check_your_connection");
            Toast.makeText(getContext(), offline, Toast.LENGTH_LONG).show();
            offlineToastSent = true;
        }


    }

    /**
     * Pagination shows progress through the bottom progress bar, and full refreshes through the
     * swipe layout's spinner. onCreateView assigns progressBar and refreshLayout together, so a
     * null progressBar means the views do not exist yet.
     */
    private void hideLoadingIndicator(boolean isPagination) {
        if (isPagination) {
            if (null != progressBar) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (null != progressBar) {
                refreshLayout.setRefreshing(false);
            }

        }
    }

    /**
     * With no entries, the offset stays 0 and a load from the top starts. Otherwise the offset is
     * read from the "Position" of a chosen row. The method is synchronized so two callers cannot
     * interleave reads and writes of offset.
     */
    private synchronized void updateOffset(boolean isPagination) {
        int prevOffset = 0;
        if (null != entries && !entries.isEmpty()) {
            int count = entries.size();

            DbRow lastRow;
            // With one to three rows, every row is on the podium, so the last one is used. With
            // more rows, pagination continues from the bottom of the list, while a refresh anchors
            // on entries[3], the first row under the podium.
            if (1 == count) {
                lastRow = entries.get(0);
            } else if (3 >= count) {
                lastRow = entries.get(count - 1);
            } else if (isPagination) {
                lastRow = entries.get(count - 1);
            } else {
                lastRow = entries.get(3);
            }
            try {
                // Integer.valueOf throws NumberFormatException for a missing (null) value as well
                // as for non-numeric text, so both end in the catch below.
                int lastPos = Integer.valueOf(lastRow.values.get("Position"));
                if (!isPagination) {
                    // Step back 25 positions, but not below the first record
                    lastPos -= 25;
                    // Example: if the anchor row is at position 40, the new offset is 15; if it is
                    // at position 10, 10 - 25 = -15 is clamped to 0.
                    if (0 > lastPos) {
                        prevOffset = 0;
                    } else {
                        prevOffset = lastPos;
                    }
                } else {
                    // Example: if the last loaded row is at position 75, the next page is
                    // requested from offset 75.
                    prevOffset = lastPos;
                }
            } catch (NumberFormatException nfe) {
                // No load starts on an unparsable position, so the refresh spinner must be stopped
                // here or it would keep spinning.
                if (!isPagination) {
                    refreshLayout.setRefreshing(false);
                }
                return;
            }
        }

        Log.i("TC : Leaderboard", "Offsets : " + offset + " : " + prevOffset);

        // Skips only a duplicate request, meaning the same offset while the task is still running.
        // A different offset replaces the running load through startLoading.
        if (offset == prevOffset && null != loadTask && AsyncTask.Status.RUNNING == loadTask.getStatus()) {
            Log.i("TC : Leaderboard", "Already loading data so skip");

        } else {
            offset = prevOffset;
            startLoading(offset, isPagination);
        }
    }

    /**
     * Shows the instruction message and hides both the list and the loading views. It does nothing
     * once the fragment's view is gone.
     */
    private void showEmptyState() {
        View rootView = getView();
        if (null != rootView) {
            rootView.findViewById(R.id.view_empty).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_leader_board).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_loading).setVisibility(View.GONE);

            TextView tvMessage = rootView.findViewById(R.id.tv_message);
            tvMessage.setText(LocalizedText.getLocalized("leaderboard_label_instruction_text"));
        }
    }

    /**
     * Opens the info screen as a separate activity; the title is the same localized label used for
     * the menu item.
     */
    private void openAroundMeInfo(){
        Intent intent = new Intent();
        Navigator.navigate(getActivity(), intent, Navigator.INFO_SCREEN, LocalizedText.getLocalized("aroundme_label_info"), Navigator.OpenType.Activity, true);
    }

    /**
     * The offset argument shadows the field; callers pass the value they want the task to carry,
     * which is later handed back to showLeaders.
     */
    private void startLoading(int offset, boolean isPagination) {
        Log.i("TC : Leaderboard", "Loading data from offset : " + offset);
        if (null != loadTask) {
            // A cancelled task still reports through onCancelled, which calls showLeaders with
            // whatever doInBackground returned. Stale rows can therefore still be shown, and a
            // null result leaves the existing entries in place.
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LeaderAsyncTask(this, isPagination, offset);
        loadTask.execute();
    }

    /**
     * Because the instance is retained, this runs only when the fragment is truly finished, not on
     * rotation. It stops a running load so its callbacks do not touch a dead fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != loadTask && AsyncTask.Status.RUNNING == loadTask.getStatus()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onClick(View v) {

        // Podium images and initials, and every list row, carry their DbRow as a tag; other views
        // are ignored.
        if (v.getTag() instanceof DbRow) {
            DbRow row = (DbRow) v.getTag();
            openAttendeeDetail(row);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps entries, offset and the running task across configuration
        // changes, so the data is not fetched again after a rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // The first load starts before currentUserId is set. This is harmless, because
        // onPostExecute is posted to the main thread and cannot run until onCreate has returned.
        startLoading(offset, false);
        currentUserId = UserSession.getCurrentUser(getContext().getApplicationContext()).getValue("id");

        if(getArguments()!=null) {
         // Launch tracking happens only when arguments exist; a missing "launcherid" is sent as
         // null.
         Analytics.instance.trackLaunch("launcher", getArguments().getString("launcherid",null), "leaderboardv2");

        }

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the screen's tracking event once the host activity is created.
        Tracker.track(this, Tracker.createEvent("104", "list", null));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The item is still passed to the superclass, so its return value decides whether the
        // event counts as handled.
        if(id== aroundMeMenuId )openAroundMeInfo();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A swipe refresh reloads the page around the top of the visible list rather than
        // continuing downward.
        refresh(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_leader_board, container, false);
        recyclerView = rootView.findViewById(R.id.rv_leader);
        // Read once here and handed to the adapter when it is first created, which applies it to
        // every row it binds.
        textColor = LocalizedText.getInt("textcolor");

        View topLeading = rootView.findViewById(R.id.rl_top_leader);

        topLeading.setBackgroundColor(LocalizedText.getInt("navbarColor"));

        // The first-place ring gets a 4dp white stroke and the other two get 2dp, converted to
        // pixels for the current density.
        int stroke = DensityUtils.dpToPx(4, getContext());
        int strokeSmall = DensityUtils.dpToPx(2, getContext());

        topRingView1 = rootView.findViewById(R.id.view_profile_pic1);
        Drawable bg = topRingView1.getBackground();

        // The stroke is applied only if the layout background is a GradientDrawable; any other
        // background is left as it is.
        if (bg instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) bg;
            gd.setStroke(stroke, Color.WHITE);
        }

        topRingView2 = rootView.findViewById(R.id.view_profile_pic2);
        bg = topRingView2.getBackground();
        if (bg instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) bg;
            gd.setStroke(strokeSmall, Color.WHITE);
        }


        topRingView3 = rootView.findViewById(R.id.view_profile_pic3);
        bg = topRingView3.getBackground();

        if (bg instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) bg;
            gd.setStroke(strokeSmall, Color.WHITE);
        }

        topImage1 = rootView.findViewById(R.id.iv_profile_picture1);
        topImage2 = rootView.findViewById(R.id.iv_profile_picture2);
        topImage3 = rootView.findViewById(R.id.iv_profile_picture3);

        topImage1.setOnClickListener(this);
        topImage2.setOnClickListener(this);
        topImage3.setOnClickListener(this);

        topName1 = rootView.findViewById(R.id.tv_name1);
        topName2 = rootView.findViewById(R.id.tv_name2);
        topName3 = rootView.findViewById(R.id.tv_name3);

        topPoints1 = rootView.findViewById(R.id.tv_point1);
        topPoints2 = rootView.findViewById(R.id.tv_point2);
        topPoints3 = rootView.findViewById(R.id.tv_point3);

        // Placeholder score shown on each podium slot until a load binds real points.
        topPoints1.setText("0 " + LocalizedText.getLocalizedOrDefault("general_label_points_short", "pt"));
        topPoints2.setText("0 " + LocalizedText.getLocalizedOrDefault("general_label_points_short", "pt"));
        topPoints3.setText("0 " + LocalizedText.getLocalizedOrDefault("general_label_points_short", "pt"));

        topInitials1 = rootView.findViewById(R.id.tv_profile_initial1);
        topInitials2 = rootView.findViewById(R.id.tv_profile_initial2);
        topInitials3 = rootView.findViewById(R.id.tv_profile_initial3);

        // Both the image and the initials view handle clicks, because bindTopUser shows one or the
        // other depending on whether an image URL exists.
        topInitials1.setOnClickListener(this);
        topInitials2.setOnClickListener(this);
        topInitials3.setOnClickListener(this);

        progressBar = rootView.findViewById(R.id.pb_loading);
        refreshLayout = rootView.findViewById(R.id.view_swipe_refresh);
        // Swipe gestures reach onRefresh, which calls refresh(false).
        refreshLayout.setOnRefreshListener(this);
        ViewHelper.applyStyle((ViewGroup)rootView);

        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Added in code rather than from a menu resource, with aroundMeMenuId as its id. It always
        // shows in the bar, with an icon tinted to the navigation colour.
        MenuItem item = menu.add(0, aroundMeMenuId, 0, LocalizedText.getLocalized("aroundme_label_info"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(ViewHelper.getTintedDrawable(getActivity(), R.drawable.ic_info, LocalizedText.getInt("navigationColor")));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called from both onPostExecute and onCancelled. newOffet is the offset the load used, and a
     * negative value marks the first load from onCreate.
     */
    private void showLeaders(List<DbRow> rows, boolean isPagination, int newOffet) {

        // An empty or null result keeps any rows already shown. The empty state appears only when
        // nothing has ever loaded.
        if (null == rows || rows.isEmpty()) {
            if (null == entries || entries.isEmpty()) {
                showEmptyState();
            }
        } else {
            // Assigned before the adapter is notified, because the adapter reads entries directly
            // when it counts and binds rows.
            entries = rows;
            int size = rows.size();
            Log.i("TC : Leaderboard", "Got size of record : " + size);
            // With three or fewer rows, only the first size podium slots are rebound; slots beyond
            // size keep whatever they showed before.
            if (3 >= size) {
                switch (size) {
                    case 1: {

                        topImage1.setTag(rows.get(0));
                        topInitials1.setTag(rows.get(0));

                        bindTopUser(rows.get(0).values.get("ImageUrl"),
                                rows.get(0).values.get("FirstName"),
                                rows.get(0).values.get("Name"),
                                rows.get(0).values.get("Points"),
                                topImage1,
                                topName1,
                                topPoints1,
                                topInitials1
                        );

                        String accessibilityText = String.format(LocalizedText.getLocalized("leaderboard_label_user_info_android"),
                                StringUtils.fullName(rows.get(0).values.get("FirstName"), rows.get(0).values.get("Name")),1,
                                rows.get(0).values.get("Points"));

                        topRingView1.setContentDescription(accessibilityText);
                        topName1.setContentDescription(accessibilityText);
                        topPoints1.setContentDescription(accessibilityText);

                    }
                    break;
                    case 2: {

                        topImage1.setTag(rows.get(0));
                        topInitials1.setTag(rows.get(0));

                        bindTopUser(rows.get(0).values.get("ImageUrl"),
                                rows.get(0).values.get("FirstName"),
                                rows.get(0).values.get("Name"),
                                rows.get(0).values.get("Points"),
                                topImage1,
                                topName1,
                                topPoints1,
                                topInitials1
                        );

                        String accessibilityText1 = String.format(LocalizedText.getLocalized("leaderboard_label_user_info_android"),
                                StringUtils.fullName(rows.get(0).values.get("FirstName"), rows.get(0).values.get("Name")),1,
                                rows.get(0).values.get("Points"));

                        topRingView1.setContentDescription(accessibilityText1);
                        topName1.setContentDescription(accessibilityText1);
                        topPoints1.setContentDescription(accessibilityText1);



                        topImage2.setTag(rows.get(1));
                        topInitials2.setTag(rows.get(1));

                        bindTopUser(rows.get(1).values.get("ImageUrl"),
                                rows.get(1).values.get("FirstName"),
                                rows.get(1).values.get("Name"),
                                rows.get(1).values.get("Points"),
                                topImage2,
                                topName2,
                                topPoints2,
                                topInitials2
                        );

                        String accessibilityText2 = String.format(LocalizedText.getLocalized("leaderboard_label_user_info_android"),
                                StringUtils.fullName(rows.get(1).values.get("FirstName"), rows.get(1).values.get("Name")),2,
                                rows.get(1).values.get("Points"));

                        topRingView2.setContentDescription(accessibilityText2);
                        topName2.setContentDescription(accessibilityText2);
                        topPoints2.setContentDescription(accessibilityText2);


                    }
                    break;
                    case 3: {

                        topImage1.setTag(rows.get(0));
                        topInitials1.setTag(rows.get(0));

                        bindTopUser(rows.get(0).values.get("ImageUrl"),
                                rows.get(0).values.get("FirstName"),
                                rows.get(0).values.get("Name"),
                                rows.get(0).values.get("Points"),
                                topImage1,
                                topName1,
                                topPoints1,
                                topInitials1
                        );

                        String accessibilityText1 = String.format(LocalizedText.getLocalized("leaderboard_label_user_info_android"),
                                StringUtils.fullName(rows.get(0).values.get("FirstName"), rows.get(0).values.get("Name")),1,
                                rows.get(0).values.get("Points"));

                        topRingView1.setContentDescription(accessibilityText1);
                        topName1.setContentDescription(accessibilityText1);
                        topPoints1.setContentDescription(accessibilityText1);



                        topImage2.setTag(rows.get(1));
                        topInitials2.setTag(rows.get(1));

                        bindTopUser(rows.get(1).values.get("ImageUrl"),
                                rows.get(1).values.get("FirstName"),
                                rows.get(1).values.get("Name"),
                                rows.get(1).values.get("Points"),
                                topImage2,
                                topName2,
                                topPoints2,
                                topInitials2
                        );

                        String accessibilityText2 = String.format(LocalizedText.getLocalized("leaderboard_label_user_info_android"),
                                StringUtils.fullName(rows.get(1).values.get("FirstName"), rows.get(1).values.get("Name")),2,
                                rows.get(1).values.get("Points"));

                        topRingView2.setContentDescription(accessibilityText2);
                        topName2.setContentDescription(accessibilityText2);
                        topPoints2.setContentDescription(accessibilityText2);




                        topImage3.setTag(rows.get(2));
                        topInitials3.setTag(rows.get(2));

                        bindTopUser(rows.get(2).values.get("ImageUrl"),
                                rows.get(2).values.get("FirstName"),
                                rows.get(2).values.get("Name"),
                                rows.get(2).values.get("Points"),
                                topImage3,
                                topName3,
                                topPoints3,
                                topInitials3
                        );

                        String accessibilityText3 = String.format(LocalizedText.getLocalized("leaderboard_label_user_info_android"),
                                StringUtils.fullName(rows.get(2).values.get("FirstName"), rows.get(2).values.get("Name")),3,
                                rows.get(2).values.get("Points"));

                        topRingView3.setContentDescription(accessibilityText3);
                        topName3.setContentDescription(accessibilityText3);
                        topPoints3.setContentDescription(accessibilityText3);

                    }
                    break;

                }
                // Even with podium data, the list area is swapped for the empty-state message,
                // since there are no rows beyond the top three.
                showEmptyState();
            } else {

                topImage1.setTag(rows.get(0));
                topInitials1.setTag(rows.get(0));

                bindTopUser(rows.get(0).values.get("ImageUrl"),
                        rows.get(0).values.get("FirstName"),
                        rows.get(0).values.get("Name"),
                        rows.get(0).values.get("Points"),
                        topImage1,
                        topName1,
                        topPoints1,
                        topInitials1
                );

                String accessibilityText1 = String.format(LocalizedText.getLocalized("leaderboard_label_user_info_android"),
                        StringUtils.fullName(rows.get(0).values.get("FirstName"), rows.get(0).values.get("Name")),1,
                        rows.get(0).values.get("Points"));

                topRingView1.setContentDescription(accessibilityText1);
                topName1.setContentDescription(accessibilityText1);
                topPoints1.setContentDescription(accessibilityText1);




                topImage2.setTag(rows.get(1));
                topInitials2.setTag(rows.get(1));

                bindTopUser(rows.get(1).values.get("ImageUrl"),
                        rows.get(1).values.get("FirstName"),
                        rows.get(1).values.get("Name"),
                        rows.get(1).values.get("Points"),
                        topImage2,
                        topName2,
                        topPoints2,
                        topInitials2
                );

                String accessibilityText2 = String.format(LocalizedText.getLocalized("leaderboard_label_user_info_android"),
                        StringUtils.fullName(rows.get(1).values.get("FirstName"), rows.get(1).values.get("Name")),2,
                        rows.get(1).values.get("Points"));

                topRingView2.setContentDescription(accessibilityText2);
                topName2.setContentDescription(accessibilityText2);
                topPoints2.setContentDescription(accessibilityText2);




                topImage3.setTag(rows.get(2));
                topInitials3.setTag(rows.get(2));

                bindTopUser(rows.get(2).values.get("ImageUrl"),
                        rows.get(2).values.get("FirstName"),
                        rows.get(2).values.get("Name"),
                        rows.get(2).values.get("Points"),
                        topImage3,
                        topName3,
                        topPoints3,
                        topInitials3
                );

                String accessibilityText3 = String.format(LocalizedText.getLocalized("leaderboard_label_user_info_android"),
                        StringUtils.fullName(rows.get(2).values.get("FirstName"), rows.get(2).values.get("Name")),3,
                        rows.get(2).values.get("Points"));

                topRingView3.setContentDescription(accessibilityText3);
                topName3.setContentDescription(accessibilityText3);
                topPoints3.setContentDescription(accessibilityText3);


                View container = getView();
                if (null != container) {
                    container.findViewById(R.id.view_empty).setVisibility(View.GONE);
                    container.findViewById(R.id.view_loading).setVisibility(View.GONE);
                    container.findViewById(R.id.view_leader_board).setVisibility(View.VISIBLE);
                }

                // Each load with more than three rows installs a new layout manager and registers
                // another scroll listener on the same RecyclerView.
                LinearLayoutManager lml = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(lml);
                LeaderboardScrollListener scrollListener = new LeaderboardScrollListener(this, lml);
                recyclerView.addOnScrollListener(scrollListener);

                // The adapter is created once and later loads only notify it, because it reads the
                // replaced entries list through its fragment reference.
                if (null == adapter) {
                    adapter = new LeaderBoardAdapter(this, textColor);
                    DividerItemDecoration decor = new DividerItemDecoration(recyclerView.getContext(), lml.getOrientation());
                    recyclerView.addItemDecoration(decor);
                    recyclerView.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }

                // Only the first load, with offset -1, searches for the current user among the
                // list rows so the list can open near them.
                if (0 > newOffet) {
                    for (int i = 3; i < size; ++i) {
                        DbRow row = rows.get(i);
                        if (!StringUtils.isEmpty(currentUserId) &&
                                row.values.get("RegistrantId").equals(currentUserId)) {
                            // Example: if the user is at entries[10], that is adapter position 7,
                            // so myRank = 10 - 2 = 8.
                            myRank = i - 2;
                            break;
                        }
                    }

                    // The list scrolls only when the user is below the fifth list row. Scrolling
                    // to myRank - 2 lands one row above the user; with myRank 8 it scrolls to
                    // position 6.
                    if (0 < myRank && 4 < myRank) {
                        lml.scrollToPosition(myRank - 2);
                    }

                }

                // When a refresh fetched from an offset above 3, the list stacks from the end.
                if (!isPagination) {
                    if (3 < newOffet) {
                        lml.setStackFromEnd(true);
                    }
                }

            }

        }
    }


    /**
     * Binds one podium slot. The name is the first name, then a space, then the last name,
     * skipping empty parts. Initials are shown in place of the picture when there is no image URL.
     */
    private void bindTopUser(String url,
                             String firstName,
                             String lastName,
                             String points,
                             RoundedImageView roundedImageView,
                             TextView nameView,
                             TextView pointsView,
                             TextView initialsView) {

        StringBuilder nameBuilder = new StringBuilder();
        if (!StringUtils.isEmpty(firstName)) {
            nameBuilder.append(firstName);
            nameBuilder.append(" ");
        }
        if (!StringUtils.isEmpty(lastName)) {
            nameBuilder.append(lastName);
        }

        nameView.setText(nameBuilder);
        // The points text is joined to the localized short label with no separator, e.g. "120"
        // gives "120pt" when the default label is used.
        pointsView.setText(points  + LocalizedText.getLocalizedOrDefault("general_label_points_short", "pt"));

        // StringUtils.isEmpty decides whether a URL exists. Unlike the list adapter, this check
        // does not treat the text "null" as missing.
        if (StringUtils.isEmpty(url)) {
            roundedImageView.setVisibility(View.GONE);
            initialsView.setVisibility(View.VISIBLE);
            initialsView.setText(StringUtils.initials(firstName, lastName));
        } else {
            roundedImageView.setVisibility(View.VISIBLE);
            ImageLoader.load(roundedImageView, url);
        }

    }


    /**
     * Looks up each row view's children once and applies the shared text colour to all text in the
     * row.
     */
    private static class LeaderBoardViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, rankView, pointsView, initialsView;
        private RoundedImageView pictureView;

        private LeaderBoardViewHolder(View itemView, int color) {
            super(itemView);
            rankView = itemView.findViewById(R.id.tv_rank);
            pointsView = itemView.findViewById(R.id.tv_points);
            nameView = itemView.findViewById(R.id.tv_name);
            initialsView = itemView.findViewById(R.id.tv_profile_initial);
            pictureView = itemView.findViewById(R.id.iv_profile_picture);
            pictureView.setIconType(1);
            ViewHelper.applyStyle((ViewGroup)itemView);

            rankView.setTextColor(color);
            pointsView.setTextColor(color);
            nameView.setTextColor(color);
            initialsView.setTextColor(color);
        }
    }


    /**
     * Serves only the rows beyond the podium. List position p maps to entries[p + 3], and the
     * adapter holds the fragment weakly so it does not keep a finished fragment alive.
     */
    private static class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardViewHolder> {

        private WeakReference<LeaderboardFragment> fragmentRef;
        private int textColor;

        @Override
        public int getItemCount() {
            int dataLength = 0;
            if (null != fragmentRef.get() && null != fragmentRef.get().entries) {

                // Example: 28 loaded entries give 25 list rows, because the first three are on the
                // podium.
                dataLength = fragmentRef.get().entries.size() - 3;

            }
            return dataLength;

        }

        @Override
        public void onBindViewHolder(final @NonNull LeaderBoardViewHolder holder, final int position) {

            if (null == fragmentRef.get()) {
                return;
            }

            // The position is offset by 3 to skip the podium rows; see getItemCount.
            DbRow user = fragmentRef.get().entries.get(position + 3);

            holder.rankView.setText(user.values.get("Position"));
            holder.pointsView.setText(user.values.get("Points"));

            String firstName = user.values.get("FirstName");
            String lastName = user.values.get("Name");

            String url = user.values.get("ImageUrl");
            StringBuilder nameBuilder = new StringBuilder();
            if (!StringUtils.isEmpty(firstName)) {
                nameBuilder.append(firstName);
                nameBuilder.append(" ");
            }
            if (!StringUtils.isEmpty(lastName)) {
                nameBuilder.append(lastName);
            }
            holder.nameView.setText(nameBuilder.toString());

            // A missing, empty or literal "null" URL shows initials instead of a picture. Both
            // branches set visibility on both views, because holders are recycled between rows.
            if (null == url || url.isEmpty() || "null".equals(url)) {
                holder.pictureView.setVisibility(View.GONE);
                holder.initialsView.setVisibility(View.VISIBLE);
                holder.initialsView.setText(StringUtils.initials(firstName, lastName));
            } else {
                holder.pictureView.setVisibility(View.VISIBLE);
                holder.initialsView.setVisibility(View.GONE);
                ImageLoader.load(holder.pictureView, user.values.get("ImageUrl"));
            }

            // The current user's row gets the highlight colour, and every other row is set back to
            // white so a recycled holder does not keep the highlight.
            if (!StringUtils.isEmpty(fragmentRef.get().currentUserId) &&
                    user.values.get("RegistrantId").equals(fragmentRef.get().currentUserId)) {
                holder.itemView.setBackgroundColor(LocalizedText.getInt("premiumCellBgColor"));
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }

            // The fragment handles the click, and onClick reads the tagged DbRow to open its
            // detail.
            holder.itemView.setOnClickListener(fragmentRef.get());
            holder.itemView.setTag(user);

            String accessibilityText = String.format(LocalizedText.getLocalized("leaderboard_label_user_info_android"),nameBuilder.toString(),
                    user.values.get("Position"),user.values.get("Points"));

            holder.itemView.setContentDescription(accessibilityText);


        }

        @NonNull
        @Override
        public LeaderBoardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_leader_board_list_item, parent, false);
            return new LeaderBoardViewHolder(view, textColor);
        }

        private LeaderBoardAdapter(LeaderboardFragment fragment, int textColor) {
            fragmentRef = new WeakReference<>(fragment);
            this.textColor = textColor;
        }
    }


    /**
     * Fetches one page of leaderboard rows off the main thread for the offset and mode given at
     * construction. It holds the fragment weakly, so results are dropped if the fragment is gone.
     */
    private static class LeaderAsyncTask extends AsyncTask<Integer, Void, List<DbRow> > {
        private int offset;
        private boolean isPagination;
        private WeakReference<LeaderboardFragment> fragmentRef;

        @Override
        protected List<DbRow>  doInBackground(Integer... integers) {
            // The loader receives the application context taken from the fragment, which is read
            // here when the background work starts.
            return new LeaderboardLoader().fetchLeaderboard(fragmentRef.get().getContext().getApplicationContext(), offset);
        }

        @Override
        protected void onPostExecute(List<DbRow>  s) {
            super.onPostExecute(s);
            if (null == fragmentRef.get()) {
                return;
            }
            fragmentRef.get().showLeaders(s, isPagination, offset);

            if (isPagination) {
                if (null != fragmentRef.get().progressBar) {
                    fragmentRef.get().progressBar.setVisibility(View.GONE);
                }
            } else {
                if (null != fragmentRef.get().progressBar) {
                    fragmentRef.get().refreshLayout.setRefreshing(false);
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != fragmentRef.get() && null != fragmentRef.get().progressBar) {
                if (isPagination) {
                    fragmentRef.get().progressBar.setVisibility(View.VISIBLE);
                } else {
                    fragmentRef.get().progressBar.setVisibility(View.GONE);

                }

            }
        }

        @Override
        protected void onCancelled(List<DbRow>  dbRows) {
            super.onCancelled(dbRows);
            if (null == fragmentRef.get()) {
                return;
            }

            fragmentRef.get().showLeaders(dbRows, isPagination, offset);

            if (null != fragmentRef.get().progressBar) {
                if (isPagination) {
                    fragmentRef.get().progressBar.setVisibility(View.GONE);
                } else {
                    fragmentRef.get().refreshLayout.setRefreshing(false);
                }

            }
        }

        private LeaderAsyncTask(LeaderboardFragment fragment, boolean isPagination, int offset) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.isPagination = isPagination;
            this.offset = offset;
        }
    }


}
