package com.melvovio.app.modules.notifications;

import android.content.ContentValues;

import com.melvovio.app.messaging.model.ConversationMessage;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox's messages, as the chat keeps them in {@code conversationmessage}: the event inbox (the
 * messages of the current event's organizer conversations) and the notifications (messages sent as
 * notifications), newest first, with their unread counts.
 */
public class NotificationStore {

    private static final String EVENT_MESSAGES = "FROM conversationmessage m JOIN conversation c ON c.id = m.conversationid"
            + " WHERE c.fromorganizer = '1' AND c.eventid = ? AND m.isdeleted = '0' AND m.isnotification != '1'";
    private static final String NOTIFICATIONS = "FROM conversationmessage m WHERE m.isdeleted = '0' AND m.isnotification = '1'";

    private static String[] event() {
        return new String[] { Event.getInstance().getId() };
    }

    private static List<ConversationMessage> messages(String from, String[] args) {
        List<ConversationMessage> messages = new ArrayList<>();
        for (DbRow row : DatabaseHelper.queryRaw("SELECT m.* " + from + " ORDER BY m.timestamp + 0 DESC", args)) {
            messages.add(new ConversationMessage(row));
        }
        return messages;
    }

    private static int count(String from, String[] args) {
        return DatabaseHelper.queryRaw("SELECT m.timestamp " + from, args).size();
    }

    public static List<ConversationMessage> getEventMessages() {
        return messages(EVENT_MESSAGES, event());
    }

    public static List<ConversationMessage> getMessages() {
        return messages(NOTIFICATIONS, null);
    }

    public static ConversationMessage findMessage(int conversationId, int senderId, String timestamp) {
        List<ConversationMessage> found = messages("FROM conversationmessage m WHERE m.conversationid = ? AND m.senderid = ? AND m.timestamp = ?",
                new String[] { String.valueOf(conversationId), String.valueOf(senderId), timestamp });
        return found.isEmpty() ? null : found.get(0);
    }

    /** The inbox tab shows when the event has an organizer conversation. */
    public static boolean isInboxVisible() {
        return DatabaseHelper.countMatching("conversation", "fromorganizer = '1' AND eventid = ?", event()) > 0;
    }

    /** The notifications tab shows when the event's messaging settings enable the notification center. */
    public static boolean isNotificationsVisible() {
        return "1".equals(DatabaseHelper.findFirst("messagingsettings", "eventid", Event.getInstance().getId()).get("notificationcenterenabled"));
    }

    public static int getInboxCount() {
        return count(EVENT_MESSAGES + " AND m.read = '0'", event());
    }

    public static int getNotificationsCount() {
        return count(NOTIFICATIONS + " AND m.read = '0'", null);
    }

    public static void markInboxRead() {
        ContentValues values = new ContentValues();
        values.put("read", "1");
        DatabaseHelper.updateWhereArgs("conversationmessage", values, "isnotification != '1' AND conversationid IN"
                + " (SELECT id FROM conversation WHERE fromorganizer = '1' AND eventid = ?)", event());
    }

    /** The notifications were seen: marks them read, so their count is new the next time. */
    public static void requestRefresh() {
        ContentValues values = new ContentValues();
        values.put("read", "1");
        DatabaseHelper.updateWhereArgs("conversationmessage", values, "isnotification = '1'", null);
    }

}
