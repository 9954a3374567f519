package com.melvovio.app.messaging.model;

import android.content.ContentValues;

import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.conversation.PubNubChatManager;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;

/**
 * A message of a conversation (a row of {@code conversationmessage}): its text, image, sender, time
 * (the PubNub timestamp in seconds, also its key with sender and conversation) and read state.
 */
public class ConversationMessage {

    private final DbRow row;

    public ConversationMessage(DbRow row) {
        this.row = row;
    }

    public int getConversationId() {
        return toInt(row.get("conversationid"));
    }

    public int getSenderId() {
        return toInt(row.get("senderid"));
    }

    public String getTimestampKey() {
        return row.get("timestamp");
    }

    public long getTimeMillis() {
        return row.hasValue("timestamp") ? (long) (Double.parseDouble(row.get("timestamp")) * 1000) : 0;
    }

    public String getText() {
        return row.get("messagebody");
    }

    public boolean hasImage() {
        return row.hasValue("imageurl");
    }

    public String getImageUrl() {
        return row.get("imageurl");
    }

    public String getPayload() {
        return row.get("messagepayload");
    }

    /** The title of the item its payload links to, or null. */
    public String getTitle() {
        if (!row.hasValue("messagepayload")) return null;
        return new PubNubChatManager.LinkedMessageObject(TCApplication.getInstance(), getText(), getPayload()).title;
    }

    /** A notification shows whole, with its title. */
    public boolean isDetailed() {
        return "1".equals(row.get("isnotification"));
    }

    public boolean isRead() {
        return "1".equals(row.get("read"));
    }

    /** The message is being read: marks it read. */
    public void load() {
        ContentValues values = new ContentValues();
        values.put("read", "1");
        DatabaseHelper.updateWhereArgs("conversationmessage", values, "timestamp = ? AND senderid = ? AND conversationid = ?",
                new String[] { row.get("timestamp"), row.get("senderid"), row.get("conversationid") });
        row.values.put("read", "1");
    }

    private static int toInt(String value) {
        return StringUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }
}
