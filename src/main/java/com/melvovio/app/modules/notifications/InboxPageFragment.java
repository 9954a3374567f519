/*
 * Shows inbox messages in a list, taking event messages or general messages from NotificationStore
 * depending on isEventInbox, which the constructor sets and an "iseventinbox" argument can
 * override. The root view is inflated once and reused. onViewCreated shows the loading bar, fills
 * the list through populateList and attaches a scroll listener. Later refreshList calls and
 * new-message intents rebuild the list, while skipRefresh ignores the first refreshList and
 * decides whether leaving the general inbox asks the store to refresh.
 */
package com.melvovio.app.modules.notifications;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseRecyclerFragment;
import com.melvovio.app.messaging.model.ConversationMessage;
import com.melvovio.app.utils.AppConfig2.Dev;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.DividerItemDecoration;
import com.melvovio.app.views.NoContentView;

import java.util.List;

public class InboxPageFragment extends BaseRecyclerFragment {

    private boolean isEventInbox = false;

    /**
     * The framework re-creates fragments through the no-argument constructor, so this path builds
     * a general inbox unless arguments say otherwise.
     */
    public InboxPageFragment() {
        this(false);
    }

    @SuppressLint("ValidFragment")
    public InboxPageFragment(boolean isEventInbox) {
        this.isEventInbox = isEventInbox;
    }

    private View getLoadingBar() {
        return rootView.findViewById(R.id.loading_bar);
    }

    private void showLoading() {
        View pb = getLoadingBar();
        if (pb != null) {
            ViewHelper.applyLoadingStyle(getActivity(), pb);
            pb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public NoContentView getNoContentView() {
        NoContentView v = (NoContentView) rootView.findViewById(R.id.no_content);
        // Only the general inbox replaces the placeholder title; the event inbox keeps whatever
        // title the view already has.
        if (!isEventInbox) {
            v.setTitle(LocalizedText.getLocalized("notifications_placeholder_notifications"));
        }
        return v;
    }

    private void populateList() {
        // requireContext below throws when the fragment is detached, so populating stops here
        // instead.
        if (getActivity() == null || getContext() == null) { return; }

        List<ConversationMessage> messages;
        if (isEventInbox) {
            messages = NotificationStore.getEventMessages();
        } else {
            messages = NotificationStore.getMessages();
        }

        // An empty list shows the no-content view and leaves any adapter already set untouched.
        if (messages.isEmpty()){
            showNoContent();
        } else {
            hideNoContent();

            RecyclerView recycleView = getRecyclerView();
            LinearLayoutManager llm = new LinearLayoutManager(requireContext().getApplicationContext());
            recycleView.setLayoutManager(llm);
            recycleView.setItemAnimator(new DefaultItemAnimator());
            // populateList can run many times, and without this check each run would add another
            // divider decoration and draw doubled lines.
            if (recycleView.getItemDecorationCount() == 0) {
                recycleView.addItemDecoration(new DividerItemDecoration(requireContext()));
            }
            // A fresh adapter holding the current messages replaces the previous one on every
            // call.
            FormFragment formFragment = new FormFragment(getActivity());
            formFragment.setItems(messages);
            recycleView.setAdapter(formFragment);
            formFragment.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showLoading();

        // The position is reset to 0 before use, so the list always opens at the top.
        scrollPosition = 0;

        if (getActivity() == null || getActivity().getApplicationContext() == null) {
            return;
        }

        populateList();

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.scrollTo(0, scrollPosition);
        // Each call adds another listener to the recycler view.
        recyclerView.addOnScrollListener(new PageScrollListener(InboxPageFragment.this));

    }

    int scrollPosition = 0;


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 is the id that onOptionsItemSelected handles to close the fragment.
        MenuItem item = menu.add(Menu.NONE, 1, 0, LocalizedText.getLocalized("general_alert_button_close"));
        item.setIcon(R.drawable.ad_close_x);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // If the key is absent, the value from the constructor is kept.
            isEventInbox = getArguments().getBoolean("iseventinbox", isEventInbox);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_recyclerview, container, false);

        } else {
            // A reused view must be detached from its old parent before it is returned, because a
            // view can have only one parent.
            viewReused = true;
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * The first refreshList call only clears this flag, so that first call is ignored;
     * enableRefresh clears it as well.
     */
    private boolean skipRefresh = true;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the general inbox asks the store to refresh, and only after the flag has been
        // cleared.
        if (!isEventInbox && !skipRefresh) {
            NotificationStore.requestRefresh();
        }
    }

    public void enableRefresh() {
        skipRefresh = false;
    }

    public void refreshList() {
        // For example, with two refreshList calls the first only clears the flag and the second
        // rebuilds the list.
        if (skipRefresh) {
            skipRefresh = false;
        } else {
            populateList();
        }
    }



    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                Navigator.closeFragment(InboxPageFragment.this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onNewMessage(Intent intent) {

        Bundle extras = intent.getExtras();

        // Intents without a non-empty conversationid are ignored.
        if (extras == null || !extras.containsKey("conversationid") || StringUtils.isEmpty(extras.getString("conversationid"))) {
            return;
        }

        String id = extras.getString("conversationid", "");
        Dev.log("Notification : " + isEventInbox + " : Received new message with Id : " + id);

        // A missing isNotification counts as false, so the event inbox rebuilds for
        // non-notification messages and the general inbox rebuilds only for notifications.
        if (isEventInbox && !extras.getBoolean("isNotification")) {
            populateList();
        } else if (!isEventInbox && extras.getBoolean("isNotification")) {
            populateList();
        }
    }
}
