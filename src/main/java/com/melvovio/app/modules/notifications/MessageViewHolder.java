package com.melvovio.app.modules.notifications;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.messaging.model.ConversationMessage;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.LoopdImageView;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    private TextView textView;
    private TextView titleView;
    private View unreadIndicator;
    private LoopdImageView imageView;

    private ConversationMessage message;

    public MessageViewHolder(View view) {
        super(view);
        textView = view.findViewById(R.id.text);
        titleView = view.findViewById(R.id.title);
        unreadIndicator = view.findViewById(com.dabpumps.d_events.R.id.unreadIndicator);
    }

    public void resetStyle() {
        this.textView.setTypeface(ViewHelper.Fonts.regular);
        this.titleView.setTypeface(ViewHelper.Fonts.regular);
        this.unreadIndicator.setVisibility(View.INVISIBLE);
    }

    public final void bind(ConversationMessage message, int color) {
        this.message = message;

        if (message != null) {

            textView.setText(message.getText());
            if(message.isDetailed())
            {
                textView.setMaxLines(Integer.MAX_VALUE);
                textView.setEllipsize(null);
            }

            if(message.isDetailed()) {
                if (StringUtils.isEmpty(message.getTitle())) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(message.getTitle());
                }
            } else {
                titleView.setVisibility(View.GONE);
            }

            TextView tv = itemView.findViewById(com.dabpumps.d_events.R.id.timestamp);
            tv.setText(DateFormatter2.formatTime(message.getTimeMillis()));
            tv.setContentDescription(DateFormatter2.formatDescription(message.getTimeMillis(), itemView.getContext()));

            imageView = itemView.findViewById(R.id.image);
            if (message.hasImage()) {
                itemView.findViewById(R.id.image).setVisibility(View.VISIBLE);
                ImageLoader.load(imageView, message.getImageUrl(), com.dabpumps.d_events.R.drawable.placeholder_image);
                itemView.findViewById(R.id.image).setContentDescription(LocalizedText.getLocalized("general_label_image"));
            } else {
                itemView.findViewById(R.id.image).setVisibility(View.GONE);
            }

            if (message.isRead()) {
                unreadIndicator.setVisibility(View.INVISIBLE);
                textView.setTypeface(ViewHelper.Fonts.regular);
                titleView.setTypeface(ViewHelper.Fonts.regular);
                tv.setTypeface(ViewHelper.Fonts.regular);
            } else {
                // Tint the unread indicator with the given color, whatever drawable backs it.
                Drawable background = itemView.findViewById(com.dabpumps.d_events.R.id.unreadIndicator).getBackground();
                if (background instanceof ShapeDrawable) {
                    ((ShapeDrawable) background).getPaint().setColor(color);
                } else if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(color);
                } else if (background instanceof ColorDrawable) {
                    ((ColorDrawable) background).setColor(color);
                }
                unreadIndicator.setVisibility(View.VISIBLE);
                textView.setTypeface(ViewHelper.Fonts.bold);
                titleView.setTypeface(ViewHelper.Fonts.bold);
                tv.setTypeface(ViewHelper.Fonts.regular);
            }
        }
    }
}
