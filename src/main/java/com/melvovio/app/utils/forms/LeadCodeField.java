/*
 * Form field that builds no view of its own and always validates. When its default value is the
 * lead-code placeholder, it reports the scanned barcode from the fragment arguments as its value.
 */
package com.melvovio.app.utils.forms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DbRow;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadCodeField extends FormField {
	private DbRow formField;
	private Bundle arguments;

	public LeadCodeField(Fragment context, DbRow formField, Bundle arguments) {
		super(context, formField, arguments);
		this.formField = formField;
		this.arguments = arguments;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void showError() {
		
	}
	
	@Override
	public String getJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("formfieldid", formField.get("id"));
			// the placeholder is replaced by the scanned barcode passed in the arguments
			if(formField.getOr("defaultvalue", "").equals("%LEAD_CODE%")){
				json.put("value", arguments.get("barcode"));
			}
		} catch (JSONException e) {
			// On failure the partly built object is still returned; with any other default value
			// the object holds only formfieldid.
			e.printStackTrace();
		}
		return json.toString();
	}
}
