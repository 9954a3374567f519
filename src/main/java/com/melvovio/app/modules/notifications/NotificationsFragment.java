package com.melvovio.app.modules.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.TabbedFragment;
import com.melvovio.app.modules.conversation.PubNubChatManager;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.tabs.Tab;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationsFragment extends TabbedFragment {
    private BroadcastReceiver receiver = new NotificationReceiver(this);

    final void refreshCounts() {
        updateTabTitles(NotificationStore.isInboxVisible(), NotificationStore.isNotificationsVisible());
    }

    private void updateTabTitles(boolean isInboxVisible, boolean isNotificationVisible) {
        tabBar.setTabVisible(0, isInboxVisible);
        tabBar.setTabVisible(1, isNotificationVisible);

        int inboxCount = NotificationStore.getInboxCount();
        if (isInboxVisible) {
            String inboxTitle = String.format(LocalizedText.getLocalized("notifications_inbox_count_android"), inboxCount);
            tabBar.setTabTitle(0, inboxTitle);
        }

        int notificationsCount = NotificationStore.getNotificationsCount();
        if (isNotificationVisible) {
            String notificationsTitle = String.format(LocalizedText.getLocalized("notifications_tab_count_android"), notificationsCount);
            tabBar.setTabTitle(1, notificationsTitle);
        }

        tabBar.apply();
        pagerAdapter.notifyDataSetChanged();
    }

    final void dispatchNewIntent(Intent intent) {
        for (Tab tab : tabs) {
            InboxPageFragment fragment = (InboxPageFragment) tab.fragment;
            fragment.onNewMessage(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tabs.size() == 2) {
            refreshCounts();
        }
    }

    @Override
    protected void onTabSelected(int position) {
        if (position == 0) {
            NotificationStore.markInboxRead();
            refreshCounts();
            ((InboxPageFragment) tabs.get(1).fragment).enableRefresh();
            ((InboxPageFragment) tabs.get(1).fragment).refreshList();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Tracker.Analytics.track("launcher", getArguments().getString("launcherid", null));

        Context context = getContext();
        if (context != null) {
            PubNubChatManager.registerReceiver(context, "TC.PUBNUB.message_received", receiver);
            PubNubChatManager.registerReceiver(context, "TC.PUBNUB.loading_channels_completed", receiver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isNotification = false;
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                isNotification = activity.getIntent().getBooleanExtra("isNotification", false);
            }
        }

        boolean isInboxVisible = NotificationStore.isInboxVisible();
        boolean isNotificationVisible = NotificationStore.isNotificationsVisible();

        //Inbox tab title.
        int inboxCount = NotificationStore.getInboxCount();
        String inboxTitle = LocalizedText.getLocalized("notifications_title_inbox");
        if (isInboxVisible) {
            inboxTitle = String.format(LocalizedText.getLocalized("notifications_inbox_count_android"), inboxCount);
        }

        //Notifications tab title.
        int notificationsCount = NotificationStore.getNotificationsCount();
        String notificationsTitle = LocalizedText.getLocalized("notifications_title_notifications");
        if (isNotificationVisible) {
            notificationsTitle = String.format(LocalizedText.getLocalized("notifications_tab_count_android"), notificationsCount);
        }

        tabs.add(new Tab(new InboxPageFragment(true), LocalizedText.getLocalized("notifications_title_inbox"), isInboxVisible, inboxTitle));
        tabs.add(new Tab(new InboxPageFragment(false), LocalizedText.getLocalized("notifications_title_notifications"), isNotificationVisible, notificationsTitle));
        // Opened from a notification, or only the notifications tab is shown: start on that tab.
        int tabIndex = !isNotification && (isInboxVisible || !isNotificationVisible) ? 0 : 1;
        selectTab(tabIndex);

        if (tabIndex != 0) {
            InboxPageFragment fragment = (InboxPageFragment) tabs.get(tabIndex).fragment;
            fragment.enableRefresh();
        }
    }
}
