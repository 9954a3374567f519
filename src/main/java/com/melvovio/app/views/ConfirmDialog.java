package com.melvovio.app.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.DensityUtils;

/**
 * A dialog with a title, a message and up to two buttons; each button hands the click to its
 * listener (without a listener it closes the dialog).
 */
public class ConfirmDialog extends Dialog {

    public interface IPositiveButtonClickListener {
        void onPositiveClick(View view, ConfirmDialog confirmDialog);
    }

    public interface INegativeButtonClickListener {
        void onNegativeClick(View view, ConfirmDialog confirmDialog);
    }

    private final TextView titleView;

    private final TextView messageView;

    private final Button positiveButton;

    private final Button negativeButton;

    public ConfirmDialog(Context context, boolean cancelable, String title, String message,
                         String positiveText, String negativeText,
                         final IPositiveButtonClickListener positiveListener,
                         final INegativeButtonClickListener negativeListener) {
        super(context);
        setCancelable(cancelable);
        int padding = DensityUtils.dpToPx(16, context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        layout.addView(titleView);

        messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        layout.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = new Button(context);
        negativeButton.setId(android.R.id.button2);
        negativeButton.setText(negativeText);
        negativeButton.setVisibility(TextUtils.isEmpty(negativeText) ? View.GONE : View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (negativeListener != null) negativeListener.onNegativeClick(view, ConfirmDialog.this);
                else dismiss();
            }
        });
        buttons.addView(negativeButton);
        positiveButton = new Button(context);
        positiveButton.setId(android.R.id.button1);
        positiveButton.setText(positiveText);
        positiveButton.setVisibility(TextUtils.isEmpty(positiveText) ? View.GONE : View.VISIBLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveListener != null) positiveListener.onPositiveClick(view, ConfirmDialog.this);
                else dismiss();
            }
        });
        buttons.addView(positiveButton);
        layout.addView(buttons);
        setContentView(layout);
    }
}
