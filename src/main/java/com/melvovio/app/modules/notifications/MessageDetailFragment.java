package com.melvovio.app.modules.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.messaging.model.ConversationMessage;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

public class MessageDetailFragment extends BaseFragment implements BackgroundTaskUtil.IBackgroundTask {

    public static Intent createIntent(Context context, ConversationMessage message) {
        return createIntent(context, message.getConversationId(), message.getSenderId(), message.getTimestampKey());
    }

    public static Intent createIntent(Context context, int convId, int senderId, String key) {
        Intent intent = new Intent(context, MessageDetailFragment.class);
        intent.putExtra("conv_id", convId);
        intent.putExtra("sender_id", senderId);
        intent.putExtra("message_timestamp", key);
        return intent;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BackgroundTaskUtil.startTask(this, "load_from_db", null);
    }

    @Override
    public Object runBackgroundTask(String identifier, Object parameter) {
        if ("load_from_db".equals(identifier)) {
            Bundle args = getArguments();
            // from the messages list: a push's text, or the id of a messages row (its description is shown)
            if (args.containsKey("text")) return args.getString("text");
            if (args.containsKey("id")) return DatabaseHelper.getRow("messages", "id", args.getString("id")).get("description");
            int convId = args.getInt("conv_id");
            int senderId = args.getInt("sender_id");
            String messageKey = args.getString("message_timestamp");
            ConversationMessage message = NotificationStore.findMessage(convId, senderId, messageKey);
            message.load();
            return message;
        }
        return null;
    }

    @Override
    public void onTaskResult(String identifier, Object result) {
        if ("load_from_db".equals(identifier) && result instanceof ConversationMessage) {
            ConversationMessage message = (ConversationMessage) result;

            if (message.hasImage()) {
                rootView.findViewById(R.id.image).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.image).setContentDescription(LocalizedText.getLocalized("general_label_image"));
                ImageLoader.load((ImageView) rootView.findViewById(R.id.image), message.getImageUrl(), R.drawable.placeholder_image);
            } else {
                rootView.findViewById(R.id.backgroundColorView).setBackgroundColor(LocalizedText.getInt("navbarColor"));
                rootView.findViewById(R.id.image).setVisibility(View.GONE);
            }

            ViewHelper.setText(R.id.textView, rootView, message.getText());
            TextView textView = rootView.findViewById(R.id.timestamp);
            textView.setText(DateFormatter2.formatTimestamp(getContext(), message.getTimeMillis()));
        } else if ("load_from_db".equals(identifier) && result instanceof String) {
            ViewHelper.setText(R.id.textView, rootView, (String) result);
        }
    }

    @Override
    public void onTaskFailed(String identifier, Object result) {

    }

    @Override
    public void onTaskError(String identifier) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_aventri_detail, null, false);
        rootView.setBackgroundColor(AlertDialogs.withAlpha(LocalizedText.getInt("navbarColor"), 5));

        TextView textView = rootView.findViewById(R.id.textView);
        textView.setTextColor(LocalizedText.getInt("textcolor"));

        textView = rootView.findViewById(R.id.timestamp);
        textView.setTextColor(LocalizedText.getInt("textcolor"));

        return rootView;
    }
}
