/*
 * Connects a text input to its form field: after each change it reports a required field as
 * complete when the text is non-empty, and it always passes the field's JSON value to the owning
 * screen for storage.
 */
package com.melvovio.app.modules.form;

import android.text.Editable;
import android.text.TextWatcher;

import com.melvovio.app.utils.StringUtils;

class TextInputWatcher implements TextWatcher {
    final FormView.TextInputField field;

    TextInputWatcher(FormView.TextInputField textInputField) {
        this.field = textInputField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No operation
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No operation
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.field.isRequired()) {
            ((FormScreenFragment) this.field.fragmentRef.get()).setFieldCompleted(this.field.row.getString("id", false), !StringUtils.isEmpty(s.toString()));
        }

        // fragmentRef is cast to FormScreenFragment, so the field must belong to one.
        FormScreenFragment fragment = (FormScreenFragment) this.field.fragmentRef.get();
        fragment.onFieldValueChanged(this.field.row, this.field.toJson());
    }
}
