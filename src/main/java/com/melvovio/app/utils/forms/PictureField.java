/*
 * Displays a picture in a form with its label hidden, loading the image from the row's "label"
 * value. It collects no input, so it always validates, shows no error and returns null as its
 * JSON.
 */
package com.melvovio.app.utils.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.ImageLoader;

public class PictureField extends FormField {

	private DbRow formData;

    public PictureField(Fragment context, DbRow formData, Bundle savedInstanceState) {
        super(context, formData, savedInstanceState);
		this.formData = formData;
		buildView();
	}

	@Override
	public boolean isValid() {

		return true;
	}

	public void buildView() {
		LayoutInflater.from(getContext()).inflate(R.layout.form_picture_input, this);
		findViewById(R.id.label).setVisibility(View.GONE);
        ImageLoader.load((ImageView) findViewById(R.id.picture), formData.getValue("label", false));
	}

	@Override
	public String getJSONString() {
		// Null rather than an empty object marks that this field contributes no value.
		return null;
	}

	@Override
	public void showError() {
		// no check
	}
}
