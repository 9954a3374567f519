/*
 * Shows a confirmation screen after a form is submitted. It inflates a fixed layout and fills the
 * message from the "ConfirmationText" argument, or a localized fallback when that is missing. It
 * styles the done button with colors from LocalizedText, and tapping the button closes the
 * fragment through Navigator. The fragment is its own click listener, and it sends an analytics
 * event when the hosting activity is created.
 */
package com.melvovio.app.modules.form;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;

public class FormSuccessFragment extends BaseFragment implements View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_form_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tv = (TextView) view.findViewById(R.id.tv_form_success);
        tv.setTextColor(LocalizedText.getInt("textcolor"));

        // Starts empty so that a missing argument bundle falls through to the localized default
        // below; getString may also return null when the key is absent.
        String text = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            text = bundle.getString("ConfirmationText");
        }
        // Falls back to the generic localized success label whenever StringUtils.isEmpty reports
        // the confirmation text as empty.
        tv.setText(StringUtils.isEmpty(text) ? LocalizedText.getLocalized("form_label_submission_successful") : text);

        view.findViewById(R.id.iv_success).setContentDescription(
                LocalizedText.getLocalized("general_label_image")
        );

        Button button = (Button) view.findViewById(R.id.bt_done);
        button.setText(LocalizedText.getLocalized("general_action_done"));
        int color = LocalizedText.getInt("textcolorButtons");
        int buttonBackgroundColor = LocalizedText.getInt("buttonBackgroundColor");
        button.setTextColor(color);

        // The cast requires the layout to give the button a GradientDrawable background; any other
        // drawable type throws ClassCastException here.
        GradientDrawable drawable = (GradientDrawable) button.getBackground();
        drawable.setColor(buttonBackgroundColor);
        drawable.setCornerRadius(10f);

        button.setTypeface(null, Typeface.BOLD);

        button.setOnClickListener(this);
        // The root view is cast to ViewGroup, so the inflated layout's root must be a ViewGroup.
        ViewHelper.prepareViews((ViewGroup) view);
    }

    @Override
    public void onClick(View v) {
        Navigator.close(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on every onActivityCreated call, so a fragment whose activity is recreated sends
        // the Submit event again.
        Analytics.track(this, Analytics.buildEvent("44", "Submit", null));
    }
}
