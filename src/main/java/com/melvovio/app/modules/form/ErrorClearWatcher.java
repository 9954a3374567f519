/*
 * Watches a radio field's text input and, after each edit, reports to the owning
 * FormScreenFragment whether the field now has a value and hides the form's error views.
 */
package com.melvovio.app.modules.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.StringUtils;

class ErrorClearWatcher implements TextWatcher {
    final FormView.RadioButtonField radioField;
    final ImageView errorIcon;

    ErrorClearWatcher(FormView.RadioButtonField radioField, ImageView errorIcon) {
        this.radioField = radioField;
        this.errorIcon = errorIcon;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        ((FormScreenFragment) this.radioField.fragmentRef.get()).setFieldCompleted(this.radioField.row.getString("id", false), !StringUtils.isEmpty(s.toString()));
        // The icon's tag, keyed by its own view id, is read as a Boolean; only when it is true
        // does the fragment also receive the field's row and current JSON value.
        if ((Boolean) this.errorIcon.getTag(this.errorIcon.getId())) {
            FormScreenFragment fragment = (FormScreenFragment) this.radioField.fragmentRef.get();
            FormView.RadioButtonField field = this.radioField;
            fragment.onFieldValueChanged(field.row, field.toJson());
        }
        // Both error views are hidden after every edit, even when the text was cleared to empty.
        this.radioField.formView.findViewById(R.id.view_error).setVisibility(View.GONE);
        this.radioField.formView.findViewById(R.id.tv_error).setVisibility(View.GONE);

    }
}
