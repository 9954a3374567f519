/*
 * Builds a plain dialog in code: a vertical column holding a title, a message, an optional text
 * input and a row with the negative button and then the positive one. The constructor creates
 * every view and wires both buttons, and each part stays hidden while its text is empty. onCreate
 * only installs the finished column, so the setters work both before and after show. A click goes
 * to the listener for that button, which is read at click time; with no listener, the click
 * dismisses the dialog.
 */
package com.melvovio.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.DensityUtils;

/**
 * A dialog with a title, a message and up to two buttons; each button hands the click to its
 * listener (without a listener it closes the dialog).
 */
public class ConfirmDialog extends Dialog {

    /**
     * The listener receives the dialog along with the click, so it decides whether and when to
     * dismiss it.
     */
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

    /** The text input, shown once an input type is set. */
    private final EditText inputView;

    /**
     * The context the views were built with, open to subclasses.
     */
    protected final Context context;

    /** The content, set when the dialog is first shown (so that subclasses can still request window features). */
    private final LinearLayout layout;

    /**
     * Null means a click on the positive button dismisses the dialog; setPositiveListener replaces
     * it.
     */
    private IPositiveButtonClickListener positiveListener;

    private INegativeButtonClickListener negativeListener;

    /** A dialog set up by its setters (title, label, input, buttons, listeners). */
    public ConfirmDialog(Context context, boolean cancelable) {
        // Empty strings hide the title, the message and both buttons until their setters give them
        // text; with no listeners, either button just dismisses.
        this(context, cancelable, "", "", "", "", null, null);
    }

    public ConfirmDialog(Context context, boolean cancelable, String title, String message,
                         String positiveText, String negativeText,
                         IPositiveButtonClickListener positiveListener,
                         INegativeButtonClickListener negativeListener) {
        super(context);
        this.context = context;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        setCancelable(cancelable);
        // 16 dp converted to pixels for the current screen density, used on all four sides.
        int padding = DensityUtils.dpToPx(16, context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setText(title);
        // TextUtils.isEmpty treats null and "" alike, so a null title hides the view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        layout.addView(titleView);

        messageView = new TextView(context);
        // Standard android ids, so callers can reach these views with
        // findViewById(android.R.id.message) and the like.
        messageView.setId(android.R.id.message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        layout.addView(messageView);

        inputView = new EditText(context);
        inputView.setId(android.R.id.edit);
        // Hidden until setInputType is called; setText fills the input but does not show it.
        inputView.setVisibility(View.GONE);
        layout.addView(inputView);

        // The negative button is added first, so it sits left of the positive button in this
        // horizontal row.
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = new Button(context);
        negativeButton.setId(android.R.id.button2);
        negativeButton.setText(negativeText);
        negativeButton.setVisibility(TextUtils.isEmpty(negativeText) ? View.GONE : View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, so a listener set after construction is used;
                // such a listener must dismiss the dialog itself if it should close.
                if (ConfirmDialog.this.negativeListener != null) ConfirmDialog.this.negativeListener.onNegativeClick(view, ConfirmDialog.this);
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
                if (ConfirmDialog.this.positiveListener != null) ConfirmDialog.this.positiveListener.onPositiveClick(view, ConfirmDialog.this);
                else dismiss();
            }
        });
        buttons.addView(positiveButton);
        layout.addView(buttons);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The column was fully built in the constructor, so only installing it is left for
        // onCreate.
        setContentView(layout);
    }

    /**
     * Fills the dialog's own title view instead of calling super, so the window title is not set;
     * an empty or null title hides the view.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** The text above the input. */
    public void setLabel(String label) {
        messageView.setText(label);
        messageView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    /** Shows the input, of the given {@code InputType}. */
    public void setInputType(int inputType) {
        inputView.setInputType(inputType);
        inputView.setVisibility(View.VISIBLE);
    }

    public void setText(String text) {
        inputView.setText(text);
    }

    public String getInputText() {
        // Trimmed: "  a  " gives "a", and input of only spaces gives an empty string.
        return inputView.getText().toString().trim();
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
        positiveButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces any listener, including one given to the constructor; null brings back dismiss on
     * click.
     */
    public void setPositiveListener(IPositiveButtonClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(INegativeButtonClickListener listener) {
        negativeListener = listener;
    }
}
