package com.melvovio.app.modules.messages;

import android.content.Context;

import com.melvovio.app.utils.localization.LocalizedText;

/** A message of the inbox ({@code messages} table). */
public class MessageDetail {

    /**
     * The state of the meeting a message invites to, from its {@code meetingconfirmed} value:
     * "0" open, "1" accepted, "2" declined; a message without meeting has none.
     */
    public static class MeetingStatus {
        private final String confirmed;

        public MeetingStatus(Context context, String confirmed) {
            this.confirmed = confirmed == null ? "" : confirmed;
        }

        public boolean hasLabel() {
            return confirmed.equals("0") || confirmed.equals("1") || confirmed.equals("2");
        }

        public String getLabel() {
            if (confirmed.equals("1")) return LocalizedText.getLocalized("inbox_meeting_accepted");
            if (confirmed.equals("2")) return LocalizedText.getLocalized("inbox_meeting_declined");
            return LocalizedText.getLocalized("inbox_meeting_open");
        }

        /** Whether the message can be selected (to delete it): all but an invitation still to be answered. */
        public boolean getState() {
            return !confirmed.equals("0");
        }
    }
}
