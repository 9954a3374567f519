/*
 * Forwards a click on a form's dropdown field to that field's getFieldId2 method.
 */
package com.melvovio.app.modules.form;

import android.view.View;

class DropdownClickListener implements View.OnClickListener {
    final FormView.DropdownInputField dropdownField;

    DropdownClickListener(FormView.DropdownInputField dropdownField) {
        this.dropdownField = dropdownField;
    }

    @Override
    public void onClick(View view) {
        // The return value is ignored, so the click acts only through the call itself.
        this.dropdownField.getFieldId2();
    }
}
