package com.melvovio.app.modules.pubnub.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.modules.conversation.PubNubChatManager;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.StringUtils;

/**
 * A cell of the conversation: a message's text, time, picture, sender (group chats) or the item it links to;
 * the unread separator shows only its text. Views it doesn't find in its layout are left out.
 */
public class ChatMessageView extends RelativeLayout {

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        TextView view = findViewById(R.id.text);
        if (view != null) {
            view.setText(text);
            view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /** The message's time: its timestamp is in seconds. */
    public void setTime(String timestamp) {
        TextView view = findViewById(R.id.timestamp);
        if (view != null && !StringUtils.isEmpty(timestamp)) {
            view.setText(DateFormatter2.formatTimestamp(getContext(), (long) (Double.parseDouble(timestamp) * 1000)));
        }
    }

    /** The message's picture, if it has one; a full image spans the cell. */
    public void setImage(String url, boolean fullImage) {
        ImageView view = findViewById(R.id.image);
        if (view == null) return;
        if (StringUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (fullImage) view.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.load(view, url);
        }
    }

    public void setSender(String name) {
        TextView view = findViewById(R.id.sender);
        if (view != null) view.setText(name);
    }

    /** A shared item ("path:launcherId:X/detailId:Y"): its title, sub line and icon. */
    public void setLinkedMessage(Activity activity, String body, String payload, boolean self) {
        if (activity == null || StringUtils.isEmpty(payload)) return;
        PubNubChatManager.LinkedMessageObject linked = new PubNubChatManager.LinkedMessageObject(activity, body, payload);
        setText(linked.title);
        TextView subtitle = findViewById(R.id.sub1);
        if (subtitle != null) subtitle.setText(linked.subtitle);
        ImageView icon = findViewById(R.id.icon);
        if (icon != null && linked.iconResId != 0) icon.setImageResource(linked.iconResId);
    }
}
