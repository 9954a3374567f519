/*
 * Renders one form field, chosen from a database row, inside a FrameLayout and gives the screen
 * one API to validate, serialize, restore and branch on it. createField reads formfieldtypeid and
 * builds one FormField subclass. Each subclass inflates its layout into this view, reads its
 * choices from the formfieldoptions table, and reports completion and value changes to the owning
 * FormScreenFragment through a weak reference. The public methods hand every call to that single
 * field and return neutral defaults when no type matched. Field state lives in the widgets
 * themselves (selected flags, tags, text), so toJson and setData2 read and write the views
 * directly.
 */
package com.melvovio.app.modules.form;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

/**
 * Each instance hosts one field. The inner field classes call findViewById on this view, so shared
 * ids such as view_error and tv_error resolve within this view's own hierarchy.
 */
public class FormView extends FrameLayout {

	/**
	 * Single-choice field: the chosen option is tracked in selectedCheckBox and selectedLabel. An
	 * optional free-text "other" option lives in the layout's ll_other row, and its typed text
	 * becomes the value. Clicking an option that is already chosen does not unselect it.
	 */
	class RadioButtonField extends FormField implements OnClickListener {

		private ImageView otherCheckBox, selectedCheckBox;
		private TextView labelView, selectedLabel;
		/**
		 * Every option image, the other option included, in the order they were added; setData2
		 * searches this list by option id.
		 */
		private List<ImageView> checkBoxes = new ArrayList<>();
		private EditText otherInput;
		/**
		 * Tinted checked icon. The constructor creates it before inflateView, because default
		 * selections made during inflation already need it.
		 */
		private Drawable checkedDrawable;

		/**
		 * Only acts on the last screen. A selection in a field with branching options shows Next,
		 * and every other state shows Submit. It reads selectedCheckBox, which a click on an
		 * option has set.
		 */
		private void notifySelectionChanged() {
			if (selectedCheckBox.isSelected() && lastFormScreen && hasNextScreenOptions()) {
				((FormScreenFragment) fragmentRef.get()).showNextButton();
			} else if (lastFormScreen) {
				((FormScreenFragment) fragmentRef.get()).showSubmitButton();
			}
		}

		/**
		 * Held weakly so the field does not keep the fragment alive.
		 */
		private void bindFragment(Fragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		/**
		 * Inflates the radio layout, builds one row per option, applies any defaultvalue
		 * preselection, and reports that default to the fragment if one is bound.
		 */
		private void inflateView(ViewGroup container) {
			LayoutInflater.from(getContext()).inflate(R.layout.layout_form_radio_button_field, container);

			labelView = findViewById(R.id.tv_label);
			int textColor = LocalizedText.getColor("textcolor");
			labelView.setTextColor(textColor);

			String label = row.getValue("label", "", false);

			// Uses the base rule (required equals "yes") rather than this class's override, which
			// can also return true while the other text is empty.
			if (super.isRequired()) {
				labelView.setText(buildRequiredLabel(label));
			} else {
				labelView.setText(label);
			}

			// The "+0" forces a numeric sort. With DESC, a sortorder of 10 comes before 9, where a
			// text sort would put 9 first.
			List<DbRow> options = DatabaseHelper.queryWhereEqualsOrdered("formfieldoptions",
					"formfieldid", row.getString("id", false), "sortorder +0 DESC");
			// With no options the field shows only its label, and no completion is reported.
			if (options.isEmpty())
				return;

			LinearLayout radioButtonLayout = findViewById(R.id.ll_radio_field);
			for (DbRow currentOption : options) {

				// The other option is not added to the list container. It is wired into the
				// ll_other row that already exists in the layout.
				if (currentOption.getValue("isotheroption", "0", false).equals("1")) {
					addOtherOption(currentOption);
					continue;
				}

				// Inflated without a parent, configured, and only then added to the container.
				View optionLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_form_checkbox_field,
						null);
				String optionValue = currentOption.getString("value", false);

				TextView optionValueTextView = optionLayout.findViewById(R.id.tv_check_box_value);
				optionValueTextView.setText(optionValue);
				optionValueTextView.setTextColor(textColor);

				ImageView optionCheckBox = optionLayout.findViewById(R.id.cb_field);
				optionCheckBox.setContentDescription(optionValue);
				// The default tag carries the option row. The id-keyed tag on the next line is a
				// flag meaning "user action", which setData2 clears while it replays a stored
				// choice.
				optionCheckBox.setTag(currentOption);
				optionCheckBox.setTag(optionCheckBox.getId(), true);
				// The listener sits on the whole row, so onClick receives the row and looks the
				// image up inside it.
				optionLayout.setOnClickListener(this);
				checkBoxes.add(optionCheckBox);

				// Preselects the option whose value equals defaultvalue. If several options share
				// that value, each is marked selected and the last one becomes the tracked choice.
				if (!row.has("defaultvalue")) {
					optionCheckBox.setSelected(false);
				} else if (optionValue.equals(row.getString("defaultvalue", false))) {
					optionValueTextView.setTypeface(null, Typeface.BOLD);
					ViewHelper.applyFont(optionValueTextView);
					optionCheckBox.setSelected(true);
					optionCheckBox.setImageDrawable(checkedDrawable);
					selectedCheckBox = optionCheckBox;
					selectedLabel = optionValueTextView;
				} else {
					optionCheckBox.setSelected(false);
				}
				radioButtonLayout.addView(optionLayout);
			}

			// The constructor binds the fragment before inflating, so this is where a default
			// selection gets reported.
			if (fragmentRef == null || fragmentRef.get() == null) {
				return;
			}

			if (selectedCheckBox != null) {

				if (super.isRequired()) {
					// A default choice counts as complete only if its option value is non-empty.
					DbRow selectedOption = (DbRow) selectedCheckBox.getTag();
					((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false),
							!StringUtils.isEmpty(selectedOption.getString("value", false)));
				}
			}
		}

		/**
		 * Looks up the option row that matches this field and the chosen value, and returns its
		 * next screen id. With "other" ticked, the other option's stored value is used, not the
		 * typed text. Returns an empty string when nothing is chosen.
		 */
		@Override
		protected String getNextScreenId2() {
			if (selectedCheckBox != null) {
				DbRow option = (DbRow) selectedCheckBox.getTag();
				return queryNextScreenId(row.getString("id", false), option.getString("value", false));
			}
			return "";
		}

		@Override
		protected boolean hasNextScreenOptions() {
			return FormView.this.hasNextScreenOptions(row.getString("id", false));
		}

		/**
		 * Examples: with "other" ticked and empty text, the field is invalid even when optional.
		 * When required, the field is valid with "other" ticked and "abc" typed, or with any
		 * ordinary option chosen. Optional fields in every other state are valid.
		 */
		@Override
		boolean isValid() {
			if (otherCheckBox != null && otherCheckBox.isSelected() && StringUtils.isEmpty(otherInput.getText().toString())) {
				return false;
			} else if (super.isRequired()) {
				if (otherCheckBox != null && otherCheckBox.isSelected()) {
					return !StringUtils.isEmpty(otherInput.getText().toString());
				}
				return !(selectedCheckBox == null);
			}
			return true;
		}

		/**
		 * Reports the field as required while "other" is ticked but empty, even for an optional
		 * field, so callers treat that state as a required field left unfilled.
		 */
		@Override
		protected boolean isRequired() {
			if (otherCheckBox != null && otherCheckBox.isSelected() && StringUtils.isEmpty(otherInput.getText().toString())) {
				return true;
			}
			return super.isRequired();
		}

		/**
		 * Shows the shared error strip and the "required" message. The eight-digit color has an
		 * extra leading alpha byte, giving the message a translucent tint of the same hue behind
		 * it.
		 */
		@Override
		void showError() {
			View v = findViewById(R.id.view_error);
			v.setVisibility(View.VISIBLE);
			v.setBackgroundColor(Color.parseColor("#D0021B"));

			TextView errorView = findViewById(R.id.tv_error);
			errorView.setVisibility(View.VISIBLE);
			errorView.setTextColor(Color.parseColor("#D0021B"));
			errorView.setBackgroundColor(Color.parseColor("#1AD0021B"));
			errorView.setText(LocalizedText.getText("form_error_required").toUpperCase());
		}

		/**
		 * Runs for user taps on an option row and for replays from setData2. v is the row; the
		 * image is cb_field for ordinary options and iv_other for the other row.
		 */
		@Override
		public void onClick(View v) {
			ImageView clickedCheckBox = v.findViewById(R.id.cb_field);
			if (clickedCheckBox == null) {
				clickedCheckBox = v.findViewById(R.id.iv_other);
			}

			if (clickedCheckBox != null) {

				if (clickedCheckBox.isSelected() && selectedCheckBox == null) {
					// Already selected: only restore the selection state
					selectedCheckBox = clickedCheckBox;
					selectedLabel = ((ViewGroup) clickedCheckBox.getParent()).findViewById(R.id.tv_check_box_value);
					if (selectedLabel != null)
						selectedLabel.setTypeface(null, Typeface.BOLD);
					ViewHelper.applyFont(selectedLabel);
					return;
				} else if (clickedCheckBox.isSelected()) {
					return;
				}

				// Unticks the previous choice before ticking the new one, so at most one option is
				// tracked at a time.
				if (selectedCheckBox != null) {
					selectedCheckBox.setSelected(false);
					selectedCheckBox.setImageResource(R.drawable.ic_uncheck);
					if (selectedLabel != null)
						selectedLabel.setTypeface(null, Typeface.NORMAL);

					ViewHelper.applyFont(selectedLabel);
				}

				clickedCheckBox.setSelected(!clickedCheckBox.isSelected());
				if (clickedCheckBox.isSelected()) {
					clickedCheckBox.setImageDrawable(checkedDrawable);
					selectedCheckBox = clickedCheckBox;
					selectedLabel = v.findViewById(R.id.tv_check_box_value);
					if (selectedLabel != null)
						selectedLabel.setTypeface(null, Typeface.BOLD);
					ViewHelper.applyFont(selectedLabel);
				} else {
					clickedCheckBox.setImageResource(R.drawable.ic_uncheck);
				}

				// Ticking "other" enables its text box. Ticking any ordinary option disables that
				// box and hides a pending error.
				if (R.id.iv_other == clickedCheckBox.getId()) {

					if (clickedCheckBox.isSelected()) {
						otherInput.setEnabled(true);

						// Only when the option is not being selected programmatically
						if ((boolean) clickedCheckBox.getTag(clickedCheckBox.getId())) {
							otherInput.requestFocus();
							InputMethodManager imm = (InputMethodManager) getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(otherInput, InputMethodManager.SHOW_IMPLICIT);
						}
						// The watcher keeps the other image in step with its text. Clearing the
						// text unticks it, marks the field incomplete and hides the error; typing
						// ticks it again and marks the field complete.
						final ImageView otherOption = clickedCheckBox;
						otherInput.addTextChangedListener(new SimpleTextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								if (s == null)
									return;

								if (StringUtils.isEmpty(s.toString())) {
									otherOption.setSelected(false);
									otherOption.setImageResource(R.drawable.ic_uncheck);
									((FormScreenFragment) fragmentRef.get()).setFieldCompleted(
											row.getString("id", false), false);
									findViewById(R.id.view_error).setVisibility(View.GONE);
									findViewById(R.id.tv_error).setVisibility(View.GONE);
								} else {
									otherOption.setSelected(true);
									otherOption.setImageDrawable(checkedDrawable);
									((FormScreenFragment) fragmentRef.get()).setFieldCompleted(
											row.getString("id", false), true);
								}
							};
						});

					} else {
						otherInput.setEnabled(false);
						findViewById(R.id.view_error).setVisibility(View.GONE);
						findViewById(R.id.tv_error).setVisibility(View.GONE);
					}

				} else {

					if (otherInput != null) {
						otherInput.setEnabled(false);
						findViewById(R.id.view_error).setVisibility(View.GONE);
						findViewById(R.id.tv_error).setVisibility(View.GONE);
					}
				}
			}

			// The completion reporting below needs the fragment. Without one, the click only
			// updates the views.
			if (this.fragmentRef == null || this.fragmentRef.get() == null) {
				return;
			}

			// For a required field, "other" counts as complete only with text; otherwise any
			// tracked choice completes it.
			if (super.isRequired()) {
				if (selectedCheckBox != null && R.id.iv_other == selectedCheckBox.getId()) {
					if (StringUtils.isEmpty(otherInput.getText().toString())) {
						((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
								false);
					} else {
						((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
								true);
					}
				} else {
					((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
							!(selectedCheckBox == null));
				}

			} else if (otherCheckBox != null) {
				// An optional field behaves as required while "other" is ticked: the label gains
				// the asterisk and completion follows the typed text. Unticking "other" restores
				// the plain label and marks the field complete.
				String label = row.getValue("label", "", false);

				if (otherCheckBox.isSelected()) {
					labelView.setText(buildRequiredLabel(label));

					if (StringUtils.isEmpty(otherInput.getText().toString())) {
						((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
								false);
					} else {
						((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
								true);
					}
				} else {
					labelView.setText(label);
					((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
							true);
				}
			}

			// Notifies the fragment of the new value only for user clicks. setData2 clears the
			// flag, so restored data is not reported back as a change.
			if (clickedCheckBox != null && clickedCheckBox.getTag(clickedCheckBox.getId()) instanceof Boolean
					&& (boolean) clickedCheckBox.getTag(clickedCheckBox.getId())) {
				((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(row, toJson());
			}
			notifySelectionChanged();
		}

		/**
		 * Restores a saved choice by replaying a click on the matching option's row with the user
		 * flag cleared, so no keyboard opens and no change is reported. For "other", the saved
		 * text is then put back; setting that text also fires the watcher, which ticks the image
		 * and reports completion.
		 */
		@Override
		protected void setData2(JSONObject data) {
			String optionId = data.optString("optionid", "");
			if (!StringUtils.isEmpty(optionId)) {
				for (ImageView optionCheckBox : checkBoxes) {
					DbRow option = (DbRow) optionCheckBox.getTag();
					if (optionId.equals(option.getString("id", false))) {
						optionCheckBox.setTag(optionCheckBox.getId(), false);
						onClick((View) optionCheckBox.getParent());
						if (option.getValue("isotheroption", "0", false).equals("1")) {
							otherInput.setText(data.optString("value", ""));
							otherInput.clearFocus();
						}
						optionCheckBox.setTag(optionCheckBox.getId(), true);
					}
				}
			}
		}

		/**
		 * The checked drawable and fragment binding must exist before inflateView, because
		 * inflation may preselect a default and report it.
		 */
		private RadioButtonField(ViewGroup container, DbRow row, Fragment fragment) {
			this.row = row;
			checkedDrawable = ViewHelper.getTintedDrawable(container.getContext(), R.drawable.ic_radio_check,
					LocalizedText.getColor("actionImageOverlayColor"));
			bindFragment(fragment);
			inflateView(container);
		}

		/**
		 * Shows the layout's ll_other row and wires it like an ordinary option. Its text box
		 * starts disabled and is capped at 250 characters.
		 */
		private void addOtherOption(DbRow option) {
			View otherOptionLayout = findViewById(R.id.ll_other);
			otherOptionLayout.setVisibility(View.VISIBLE);
			otherCheckBox = otherOptionLayout.findViewById(R.id.iv_other);
			otherInput = otherOptionLayout.findViewById(R.id.et_other);

			String hint = LocalizedText.getText("form_place_holder_other");
			otherInput.setHint(hint);
			otherInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
			otherInput.setEnabled(false);
			otherCheckBox.setTag(option);
			otherCheckBox.setTag(otherCheckBox.getId(), true);
			checkBoxes.add(otherCheckBox);

			otherOptionLayout.setOnClickListener(this);
			otherCheckBox.setContentDescription(hint);
			otherInput.setContentDescription(hint);
		}

		/**
		 * Example: option id 7 with value "Blue" gives {formfieldid, value "Blue", optionid "7"}.
		 * With "other" ticked, the value is the typed text and optionid is the other option's id.
		 * Returns null when nothing is chosen.
		 */
		@Override
		JSONObject toJson() {

			String value;
			String optionId;

			if (otherCheckBox != null && otherCheckBox.isSelected()) {
				value = otherInput.getText().toString();
				optionId = ((DbRow) otherCheckBox.getTag()).getString("id", false);
			} else if (selectedCheckBox != null) {
				DbRow option = (DbRow) selectedCheckBox.getTag();
				// An option with an empty value serializes as no answer.
				if (StringUtils.isEmpty(option.getString("value", false)))
					return null;
				value = option.getString("value", false);
				optionId = option.getString("id", false);
			} else {
				return null;
			}

			try {
				JSONObject json = new JSONObject();
				json.put("formfieldid", row.getString("id", false));
				json.put("value", value);
				json.put("optionid", optionId);

				return json;
			} catch (JSONException jsonException) {
				AppConfig2.Dev.error("Form : Radio Button Field",
						"Error while getting JSON : " + jsonException.getMessage());
			}

			return null;
		}

	}

	/**
	 * A single tick box whose label is the field label; its value is "1" when ticked and "0" when
	 * not.
	 */
	private class CheckboxField extends FormField implements OnClickListener {

		private ImageView checkBox;
		private TextView valueView;
		private Drawable checkedDrawable;

		/**
		 * On the last screen, ticking a field with branching options shows Next; any other state
		 * shows Submit.
		 */
		private void notifySelectionChanged() {
			if (checkBox.isSelected() && lastFormScreen && hasNextScreenOptions()) {
				((FormScreenFragment) fragmentRef.get()).showNextButton();
			} else if (lastFormScreen) {
				((FormScreenFragment) fragmentRef.get()).showSubmitButton();
			}
		}

		/**
		 * Inflating with attachment returns the container itself, so the click listener set below
		 * covers the whole field area.
		 */
		private void inflateView(ViewGroup container) {
			View checkboxLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_form_checkbox_field,
					container);

			int textColor = LocalizedText.getColor("textcolor");
			int actionImageOverlayColor = LocalizedText.getColor("actionImageOverlayColor");

			this.checkedDrawable = ViewHelper.getTintedDrawable(container.getContext(), R.drawable.ic_check,
					actionImageOverlayColor);

			valueView = findViewById(R.id.tv_check_box_value);
			checkBox = findViewById(R.id.cb_field);

			String label = row.getValue("label", "", false);
			if (!StringUtils.isEmpty(label)) {

				if (isRequired()) {
					valueView.setText(buildRequiredLabel(label));
				} else {
					valueView.setText(label);
				}
			}
			valueView.setTextColor(textColor);
			// Always starts unticked; this field ignores defaultvalue.
			checkBox.setSelected(false);
			checkBox.setContentDescription(row.getValueOrDefault("label", ""));
			checkboxLayout.setOnClickListener(this);
		}

		private void bindFragment(Fragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		/**
		 * Passes no value, so the next screen comes from the first option row for this field,
		 * whatever the tick state.
		 */
		@Override
		protected String getNextScreenId2() {
			return queryNextScreenId(row.getString("id", false), "");
		}

		@Override
		protected boolean hasNextScreenOptions() {
			return FormView.this.hasNextScreenOptions(row.getString("id", false));
		}

		/**
		 * Valid only when ticked, whether or not the field is required.
		 */
		@Override
		boolean isValid() {
			return checkBox.isSelected();
		}

		@Override
		void showError() {
			View v = findViewById(R.id.view_error_cb);
			v.setVisibility(View.VISIBLE);
			v.setBackgroundColor(Color.parseColor("#D0021B"));

			TextView errorView = findViewById(R.id.tv_error_cb);
			errorView.setVisibility(View.VISIBLE);
			errorView.setTextColor(Color.parseColor("#D0021B"));
			errorView.setBackgroundColor(Color.parseColor("#1AD0021B"));
			errorView.setText(LocalizedText.getText("form_error_required").toUpperCase());
		}

		/**
		 * Toggles the tick and its bold label. Completion is reported only for required fields.
		 * Every toggle, including one replayed by setData2, is reported as a value change.
		 */
		@Override
		public void onClick(View v) {
			checkBox.setSelected(!checkBox.isSelected());

			if (checkBox.isSelected()) {
				valueView.setTypeface(null, Typeface.BOLD);
				checkBox.setImageDrawable(checkedDrawable);
			} else {
				valueView.setTypeface(null, Typeface.NORMAL);
				checkBox.setImageResource(R.drawable.ic_uncheck);
			}

			if (this.fragmentRef == null || this.fragmentRef.get() == null) {
				return;
			}

			if (isRequired()) {
				((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false),
						checkBox.isSelected());
			}
			((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(row, toJson());
			notifySelectionChanged();
			ViewHelper.applyFont(valueView);
		}

		/**
		 * Replays one click only for "1". The box starts unticked after inflation, so a single
		 * click reaches the stored state.
		 */
		@Override
		protected void setData2(JSONObject data) {
			String value = data.optString("value", "0");
			if (value.equals("1")) {
				onClick(checkBox);
			}
		}

		/**
		 * Unlike the radio field, this binds after inflation. inflateView here never touches the
		 * fragment, so the order is harmless.
		 */
		private CheckboxField(ViewGroup container, DbRow row, Fragment fragment) {
			this.row = row;
			inflateView(container);
			bindFragment(fragment);
		}

		/**
		 * Always produces an object, for example {formfieldid, value "0"} when unticked, so an
		 * unticked box is still part of the data.
		 */
		@Override
		JSONObject toJson() {
			try {
				JSONObject json = new JSONObject();
				json.put("formfieldid", row.getString("id", false));
				json.put("value", checkBox.isSelected() ? "1" : "0");

				return json;
			} catch (JSONException jsonException) {
				AppConfig2.Dev.error("Form : Check Box Field",
						"Error while getting JSON : " + jsonException.getMessage());
			}

			return null;
		}

	}

	// Multiple checkbox field; does not support branching options
	class MultiCheckboxField extends FormField implements OnClickListener {

		/**
		 * The field label gains or loses the asterisk as "other" is ticked on an optional field.
		 */
		private TextView labelView;
		private ImageView otherCheckBox;

		private int overlayColor;
		private Drawable checkedDrawable;

		/**
		 * Ordinary options currently ticked, in tick order, excluding "other"; toJson emits one
		 * entry per row.
		 */
		List<DbRow> selectedRows = new ArrayList<>();

		/**
		 * Every option image, "other" included; setData2 searches it by option id.
		 */
		private List<ImageView> checkBoxes = new ArrayList<>();

		private EditText otherInput;

		/**
		 * Builds one row per option under the label and preselects any option whose value equals
		 * defaultvalue.
		 */
		private void inflateView(ViewGroup container) {

			LayoutInflater.from(getContext())
					.inflate(R.layout.layout_form_multi_checkbox_field, container);

			int textColor = LocalizedText.getColor("textcolor");

			labelView = findViewById(R.id.tv_label);
			labelView.setTextColor(LocalizedText.getColor("textcolor"));
			String label = row.getValue("label", "", false);

			if (super.isRequired()) {
				labelView.setText(buildRequiredLabel(label));
			} else {
				labelView.setText(label);
			}
			LinearLayout checkboxFieldContainer = findViewById(R.id.ll_checkbox_field);
			// Sorted numerically in descending sortorder, the same as the radio field.
			List<DbRow> fieldOptions = DatabaseHelper.queryWhereEqualsOrdered("formfieldoptions", "formfieldid", row
					.getString("id", false), "sortorder +0 DESC");

			if (fieldOptions.isEmpty()) {
				return;
			}

			for (DbRow option : fieldOptions) {

				// The "other" option is wired into the layout's ll_other row instead of a new row.
				if (option.getValue("isotheroption", "0", false).equals("1")) {
					addOtherOption(option);
					continue;
				}

				View checkboxLayout = LayoutInflater.from(getContext())
						.inflate(R.layout.layout_form_checkbox_field, null);

				String value = option.getString("value", false);
				TextView valueView = checkboxLayout.findViewById(R.id.tv_check_box_value);
				valueView.setText(value);
				valueView.setTextColor(textColor);

				ImageView checkBox = checkboxLayout.findViewById(R.id.cb_field);
				checkBox.setTag(option);
				checkBox.setTag(checkBox.getId(), true);
				checkBox.setContentDescription(value);
				checkBoxes.add(checkBox);

				// Each option matching defaultvalue starts ticked and is recorded in selectedRows.
				if (!row.has("defaultvalue")) {
					checkBox.setSelected(false);
				} else if (value.equals(row.getString("defaultvalue", false))) {
					checkBox.setSelected(true);
					checkBox.setImageDrawable(checkedDrawable);
					valueView.setTypeface(null, Typeface.BOLD);
					ViewHelper.applyFont(valueView);
					selectedRows.add(option);
				} else {
					checkBox.setSelected(false);
				}

				checkboxLayout.setOnClickListener(this);
				checkboxFieldContainer.addView(checkboxLayout);
			}

			// The constructor binds first, so a required field can report its default completion
			// here.
			if (this.fragmentRef == null || this.fragmentRef.get() == null) {
				return;
			}

			if (super.isRequired()) {
				((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
						!selectedRows.isEmpty());
			}
		}

		private void bindFragment(Fragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		/**
		 * Examples: a required field with no "other" row needs at least one tick. With "other"
		 * ticked, the field needs text there even if ordinary options are ticked. Ticking "other"
		 * without text fails even when optional.
		 */
		@Override
		boolean isValid() {
			if (otherCheckBox != null && otherCheckBox.isSelected() && StringUtils.isEmpty(otherInput.getText().toString())) {
				return false;
			} else if (super.isRequired()) {
				if (otherCheckBox == null) {
					return !selectedRows.isEmpty();
				} else if (otherCheckBox.isSelected()) {
					return !StringUtils.isEmpty(otherInput.getText().toString());
				} else {
					return !selectedRows.isEmpty();
				}
			}
			return true;
		}

		/**
		 * Reports required while "other" is ticked but empty, even for an optional field.
		 */
		@Override
		protected boolean isRequired() {
			if (otherCheckBox != null && otherCheckBox.isSelected() && StringUtils.isEmpty(otherInput.getText().toString())) {
				return true;
			}
			return super.isRequired();
		}

		@Override
		void showError() {
			View v = findViewById(R.id.view_error);
			v.setVisibility(View.VISIBLE);
			v.setBackgroundColor(Color.parseColor("#D0021B"));

			TextView errorView = findViewById(R.id.tv_error);
			errorView.setVisibility(View.VISIBLE);
			errorView.setTextColor(Color.parseColor("#D0021B"));
			errorView.setBackgroundColor(Color.parseColor("#1AD0021B"));
			errorView.setText(LocalizedText.getText("form_error_required").toUpperCase());
		}

		/**
		 * For the other row, v has no cb_field, so the image is looked up across the whole view;
		 * the layout has a single iv_other.
		 */
		@Override
		public void onClick(View v) {
			ImageView checkBox = v.findViewById(R.id.cb_field);
			if (checkBox == null) {
				checkBox = findViewById(R.id.iv_other);
			}

			if (checkBox != null) {
				TextView valueView = v.findViewById(R.id.tv_check_box_value);
				// Toggles, unlike the radio field: clicking a ticked option unticks it.
				checkBox.setSelected(!checkBox.isSelected());
				if (checkBox.isSelected()) {
					checkBox.setImageDrawable(checkedDrawable);
					if (valueView != null) {
						valueView.setTypeface(null, Typeface.BOLD);
					}
				} else {
					checkBox.setImageResource(R.drawable.ic_uncheck);
					if (valueView != null) {
						valueView.setTypeface(null, Typeface.NORMAL);
					}
				}
				ViewHelper.applyFont(valueView);

				// Ticking "other" enables its text box and watches it; unticking disables the box
				// and hides the error. "other" never enters selectedRows; its text is read
				// directly in toJson.
				if (R.id.iv_other == checkBox.getId()) {

					if (checkBox.isSelected()) {
						otherInput.setEnabled(true);

						// Only when the option is not being selected programmatically
						if ((boolean) checkBox.getTag(checkBox.getId())) {
							otherInput.requestFocus();
							InputMethodManager imm = (InputMethodManager) getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(otherInput, InputMethodManager.SHOW_IMPLICIT);
						}
						// Keeps the other image in step with its text: empty text unticks it and
						// hides the error, and typing ticks it again.
						final ImageView otherOption = checkBox;
						otherInput.addTextChangedListener(new SimpleTextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								if (s == null)
									return;

								if (StringUtils.isEmpty(s.toString())) {
									otherOption.setSelected(false);
									otherOption.setImageResource(R.drawable.ic_uncheck);
									findViewById(R.id.view_error).setVisibility(View.GONE);
									findViewById(R.id.tv_error).setVisibility(View.GONE);
								} else {
									otherOption.setSelected(true);
									otherOption.setImageDrawable(checkedDrawable);
								}
							};
						});

					} else {
						otherInput.setEnabled(false);
						findViewById(R.id.view_error).setVisibility(View.GONE);
						findViewById(R.id.tv_error).setVisibility(View.GONE);
					}

				} else {

					if (checkBox.isSelected()) {
						selectedRows.add((DbRow) checkBox.getTag());
					} else {
						// Removes the same DbRow instance that was stored as the tag when the
						// option was added.
						selectedRows.remove(checkBox.getTag());
					}
				}
			}

			// A required field is complete with filled "other" text or at least one ticked
			// ordinary option.
			if (super.isRequired()) {
				if (otherCheckBox != null && otherCheckBox.isSelected()
						&& !StringUtils.isEmpty(otherInput.getText().toString())) {
					((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false),
							true);

				} else {
					((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false),
							!selectedRows.isEmpty());
				}
			} else if (otherCheckBox != null) {
				// An optional field behaves as required while "other" is ticked: completion
				// follows the typed text and the label shows the asterisk.
				String label = row.getValueOrDefault("label", "");
				if (otherCheckBox.isSelected()) {
					labelView.setText(buildRequiredLabel(label));

					if (StringUtils.isEmpty(otherInput.getText().toString())) {
						((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false),
								false);
					} else {
						((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false),
								true);
					}
				} else {
					labelView.setText(label);
					((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false),
							true);
				}
			}

			// Only user clicks are reported as value changes; replays from setData2 have the flag
			// cleared.
			if (checkBox != null && checkBox.getTag(checkBox.getId()) instanceof Boolean
					&& (boolean) checkBox.getTag(checkBox.getId())) {
				((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(row, toJson());
			}
		}

		/**
		 * Restores one saved option per call, matched by optionid, by replaying its click without
		 * the user flag. For "other", it then puts back the saved text.
		 */
		@Override
		protected void setData2(JSONObject data) {
			String optionId = data.optString("optionid", "");
			if (!StringUtils.isEmpty(optionId)) {
				for (ImageView optionCheckBox : checkBoxes) {
					DbRow option = (DbRow) optionCheckBox.getTag();
					if (optionId.equals(option.getString("id", false))) {
						optionCheckBox.setTag(optionCheckBox.getId(), false);
						onClick((View) optionCheckBox.getParent());
						if (option.getValue("isotheroption", "0", false).equals("1")) {
							otherInput.setText(data.optString("value", ""));
							otherInput.clearFocus();
						}
						optionCheckBox.setTag(optionCheckBox.getId(), true);
					}
				}
			}
		}

		/**
		 * The checked drawable and binding must exist before inflation, because default ticks use
		 * the drawable and report completion.
		 */
		private MultiCheckboxField(ViewGroup container, DbRow row, Fragment fragment) {
			this.row = row;
			overlayColor = LocalizedText.getColor("actionImageOverlayColor");
			checkedDrawable = ViewHelper.getTintedDrawable(container.getContext(), R.drawable.ic_check,
					overlayColor);
			bindFragment(fragment);
			inflateView(container);
		}

		/**
		 * Shows the ll_other row with a disabled text box capped at 250 characters, and adds its
		 * image to checkBoxes so setData2 can find it.
		 */
		private void addOtherOption(DbRow option) {
			View otherOptionLayout = findViewById(R.id.ll_other);
			otherOptionLayout.setVisibility(View.VISIBLE);
			otherCheckBox = otherOptionLayout.findViewById(R.id.iv_other);
			otherInput = otherOptionLayout.findViewById(R.id.et_other);

			String hint = LocalizedText.getText("form_place_holder_other");
			otherInput.setHint(hint);
			otherInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
			otherInput.setEnabled(false);
			otherCheckBox.setTag(option);
			otherCheckBox.setTag(otherCheckBox.getId(), true);
			checkBoxes.add(otherCheckBox);
			otherOptionLayout.setOnClickListener(this);
			otherCheckBox.setContentDescription(hint);
			otherInput.setContentDescription(hint);
		}

		/**
		 * Example: ticking option 3 "Red" and typing "Teal" into "other" (option 9) gives two
		 * entries, the second with value "Teal" and optionid 9. An empty result returns null
		 * instead of an empty array.
		 */
		@Override
		JSONArray toJson() {
			JSONArray array = new JSONArray();
			try {
				if (!selectedRows.isEmpty()) {
					for (DbRow option : selectedRows) {
						String value = option.getString("value", false);
						JSONObject json = new JSONObject();
						json.put("formfieldid", row.getString("id", false));
						json.put("value", value);
						json.put("optionid", option.getString("id", false));
						array.put(json);
					}
				}

				// Ticked "other" with empty text adds nothing.
				if (otherCheckBox != null && otherCheckBox.isSelected()
						&& !StringUtils.isEmpty(otherInput.getText().toString())) {
					DbRow option = (DbRow) otherCheckBox.getTag();
					JSONObject json = new JSONObject();
					json.put("formfieldid", row.getString("id", false));
					json.put("value", otherInput.getText().toString());
					json.put("optionid", option.getString("id", false));
					array.put(json);
				}

			} catch (JSONException jsonException) {
				AppConfig2.Dev.error("Form : Multi Check Box Field",
						"Error while getting JSON : " + jsonException.getMessage());
			}

			if (array.length() > 0)
				return array;

			return null;
		}

	}

	/**
	 * Single-line free text of up to 250 characters. toJson encodes stored values with
	 * StringUtils.encode, and setData2 decodes them.
	 */
	class TextInputField extends FormField {

		private EditText input;

		private void inflateView(ViewGroup container) {
			LayoutInflater.from(getContext()).inflate(R.layout.layout_form_text_input_field, container);

			TextView labelView = findViewById(R.id.tv_label);
			labelView.setTextColor(LocalizedText.getColor("textcolor"));
			String label = row.getValue("label", "", false);

			if (isRequired()) {
				labelView.setText(buildRequiredLabel(label));
			} else {
				labelView.setText(label);
			}

			input = findViewById(R.id.et_input);
			input.setContentDescription(label);
			input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});

			// The placeholder and default value come straight from the row when present.
			if (row.has("placeholder")) {
				input.setHint(row.getString("placeholder", false));
			}

			if (row.has("defaultvalue")) {
				input.setText(row.getString("defaultvalue", false));
			}
			input.setMaxLines(1);
		}

		/**
		 * Reads input, so the constructor calls it after inflateView. It reports completion from
		 * any default value before it starts watching edits.
		 */
		private void bindListeners(Fragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);

			if (isRequired()) {
				((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
						!StringUtils.isEmpty(input.getText().toString()));
			}

			input.addTextChangedListener(new TextInputWatcher(this));
		}

		/**
		 * Current text, used when the field is sticky and its value carries to later forms.
		 */
		@Override
		protected String getStickyValue2() {
			return input.getText().toString();
		}

		/**
		 * Optional fields are always valid; required ones need non-empty text.
		 */
		@Override
		boolean isValid() {
			return isRequired() ? !StringUtils.isEmpty(input.getText().toString()) : true;
		}

		@Override
		void showError() {
			View v = findViewById(R.id.view_error);
			v.setVisibility(View.VISIBLE);
			v.setBackgroundColor(Color.parseColor("#D0021B"));

			TextView errorView = findViewById(R.id.tv_error);
			errorView.setVisibility(View.VISIBLE);
			errorView.setTextColor(Color.parseColor("#D0021B"));
			errorView.setBackgroundColor(Color.parseColor("#1AD0021B"));
			errorView.setText(LocalizedText.getText("form_error_required").toUpperCase());
		}

		/**
		 * Restores stored text through StringUtils.decode, the counterpart of the encoding in
		 * toJson. An empty stored value leaves the field as it is.
		 */
		@Override
		protected void setData2(JSONObject data) {
			String value = data.optString("value", "");
			if (!StringUtils.isEmpty(value)) {
				value.replace("%20", "+");
				input.setText(StringUtils.decode(value));
			}
		}

		private TextInputField(ViewGroup container, DbRow row, Fragment fragment) {
			this.row = row;
			inflateView(container);
			bindListeners(fragment);
		}

		/**
		 * Sets raw text with no decoding; used for sticky values.
		 */
		@Override
		protected void setValue(String value) {
			input.setText(value);
		}

		/**
		 * Null for empty text, so an empty field adds no entry to the data.
		 */
		@Override
		JSONObject toJson() {
			String value = input.getText().toString();
			if (StringUtils.isEmpty(value))
				return null;

			try {
				JSONObject json = new JSONObject();
				json.put("formfieldid", row.getString("id", false));
				json.put("value", StringUtils.encode(value));

				return json;
			} catch (JSONException jsonException) {
				AppConfig2.Dev.error("Form : Text Input Field",
						"Error while getting JSON : " + jsonException.getMessage());
			}

			return null;
		}

	}

	/**
	 * Five visible lines of free text capped at 500 characters. It otherwise matches the
	 * single-line field, including the encode and decode pair.
	 */
	class TextInputMultiLineField extends FormField {

		private EditText input;

		private void inflateView(ViewGroup container) {
			LayoutInflater.from(getContext()).inflate(R.layout.layout_form_text_input_field, container);

			TextView labelView = findViewById(R.id.tv_label);
			labelView.setTextColor(LocalizedText.getColor("textcolor"));
			String label = row.getValue("label", "", false);

			if (isRequired()) {
				labelView.setText(buildRequiredLabel(label));
			} else {
				labelView.setText(label);
			}

			input = findViewById(R.id.et_input);
			input.setMaxLines(5);
			input.setLines(5);
			// Top-left gravity makes typing start on the first of the five lines instead of the
			// middle.
			input.setGravity(Gravity.TOP | Gravity.LEFT);
			input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

			if (row.has("placeholder")) {
				input.setHint(row.getString("placeholder", false));
			}

			if (row.has("defaultvalue")) {
				input.setText(row.getString("defaultvalue", false));
			}
			input.setContentDescription(label);
		}

		private void bindListeners(Fragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);

			if (isRequired()) {
				((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
						!StringUtils.isEmpty(input.getText().toString()));
			}

			// Updates completion on every edit for required fields; optional fields report
			// nothing.
			input.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (isRequired()) {
						((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false),
								!StringUtils.isEmpty(s.toString()));
					}
				}
			});
		}

		@Override
		protected String getStickyValue2() {
			return input.getText().toString();
		}

		@Override
		boolean isValid() {
			return isRequired() ? !StringUtils.isEmpty(input.getText().toString()) : true;
		}

		@Override
		void showError() {
			View v = findViewById(R.id.view_error);
			v.setVisibility(View.VISIBLE);
			v.setBackgroundColor(Color.parseColor("#D0021B"));

			TextView errorView = findViewById(R.id.tv_error);
			errorView.setVisibility(View.VISIBLE);
			errorView.setTextColor(Color.parseColor("#D0021B"));
			errorView.setBackgroundColor(Color.parseColor("#1AD0021B"));
			errorView.setText(LocalizedText.getText("form_error_required").toUpperCase());
		}

		@Override
		protected void setData2(JSONObject data) {
			String value = data.optString("value", "");
			if (!StringUtils.isEmpty(value)) {
				value.replace("%20", "+");
				input.setText(StringUtils.decode(value));
			}
		}

		private TextInputMultiLineField(ViewGroup container, DbRow row, Fragment fragment) {
			this.row = row;
			inflateView(container);
			bindListeners(fragment);
		}

		@Override
		protected void setValue(String value) {
			input.setText(value);
		}

		@Override
		JSONObject toJson() {
			String value = input.getText().toString();
			if (StringUtils.isEmpty(value))
				return null;

			try {
				JSONObject json = new JSONObject();
				json.put("formfieldid", row.getString("id", false));
				json.put("value", StringUtils.encode(value));

				return json;
			} catch (JSONException jsonException) {
				AppConfig2.Dev.error("Form : Text Input Multi Line Field",
						"Error while getting JSON : " + jsonException.getMessage());
			}

			return null;
		}

	}

	/**
	 * Free text checked against Android's email pattern. The label and completion use
	 * super.isRequired(), because this class's own isRequired also returns true for malformed
	 * text.
	 */
	class EmailField extends FormField {

		private EditText input;

		private void bindListeners(Fragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);

			// Reports completion from any default text before it starts watching edits.
			if (super.isRequired()) {
				((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
						!StringUtils.isEmpty(input.getText().toString()));
			}

			input.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (EmailField.super.isRequired()) {
						((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false),
								!StringUtils.isEmpty(s.toString()));
					}
				}
			});
		}

		private void inflateView(ViewGroup container) {
			LayoutInflater.from(getContext()).inflate(R.layout.layout_form_text_input_field, container);

			TextView labelView = findViewById(R.id.tv_label);
			labelView.setTextColor(LocalizedText.getColor("textcolor"));
			String label = row.getValue("label", "", false);

			if (super.isRequired()) {
				labelView.setText(buildRequiredLabel(label));
			} else {
				labelView.setText(label);
			}

			input = findViewById(R.id.et_input);
			input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
			// Sets the input type for email address entry, which changes the keyboard the system
			// offers.
			input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			if (row.has("placeholder")) {
				input.setHint(row.getString("placeholder", false));
			}

			if (row.has("defaultvalue")) {
				input.setText(row.getString("defaultvalue", false));
			}
			input.setContentDescription(label);
		}

		@Override
		protected String getStickyValue2() {
			return input.getText().toString();
		}

		/**
		 * Example: "abc" fails the pattern, so it is invalid even when optional. Empty text is
		 * valid unless the field is configured as required.
		 */
		@Override
		boolean isValid() {
			String email = input.getText().toString();
			if ((!StringUtils.isEmpty(email) && !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
				return false;
			}
			return super.isRequired() ? !StringUtils.isEmpty(email) : true;
		}

		/**
		 * Makes a malformed address count as a required problem. The null check covers calls made
		 * before input is assigned.
		 */
		@Override
		protected boolean isRequired() {
			if (input != null) {
				String email = input.getText().toString();
				if (!StringUtils.isEmpty(email) && !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())
					return true;
			}

			return super.isRequired();
		}

		/**
		 * Uses the invalid-email message for this field's error.
		 */
		@Override
		void showError() {
			View v = findViewById(R.id.view_error);
			v.setVisibility(View.VISIBLE);
			v.setBackgroundColor(Color.parseColor("#D0021B"));

			TextView errorView = findViewById(R.id.tv_error);
			errorView.setVisibility(View.VISIBLE);
			errorView.setTextColor(Color.parseColor("#D0021B"));
			errorView.setBackgroundColor(Color.parseColor("#1AD0021B"));
			errorView.setText(LocalizedText.getText("form_error_invalid_email").toUpperCase());
		}

		/**
		 * Raw text, matching toJson, which stores the email without encoding.
		 */
		@Override
		protected void setData2(JSONObject data) {
			String value = data.optString("value", "");
			input.setText(value);
		}

		private EmailField(ViewGroup container, DbRow row, Fragment fragment) {
			this.row = row;
			inflateView(container);
			bindListeners(fragment);
		}

		@Override
		protected void setValue(String value) {
			input.setText(value);
		}

		@Override
		JSONObject toJson() {
			String value = input.getText().toString();
			if (StringUtils.isEmpty(value))
				return null;

			try {
				JSONObject json = new JSONObject();
				json.put("formfieldid", row.getString("id", false));
				json.put("value", value);

				return json;
			} catch (JSONException jsonException) {
				AppConfig2.Dev.error("Form : Email Field",
						"Error while getting JSON : " + jsonException.getMessage());
			}

			return null;
		}

	}

	/**
	 * One class for three picker kinds chosen by pickerType: 1 opens a date dialog, 2 a time
	 * dialog, and 3 hands picking to the fragment through setActiveFormView. The text box is not
	 * focusable, so a tap opens the picker instead of the keyboard.
	 */
	class DateTimePickerInputField extends FormField {

		int pickerType;
		/**
		 * The last picked moment, written to JSON as TimeInMillis. It stays null until a picker or
		 * setData2 sets it.
		 */
		Calendar calendar;

		EditText input;

		/**
		 * Starts from a fresh calendar, so the dialog opens on today and the time-of-day fields
		 * hold the current time.
		 */
		final void showDatePicker() {
			calendar = Calendar.getInstance();

			DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

							// Uses the device's short date format, so the text depends on locale;
							// TimeInMillis in the JSON keeps the exact value.
							String fomattedDate = DateFormat.getDateFormat(getContext()).format(calendar.getTime());
							input.setText(fomattedDate);
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

			datePickerDialog.show();
		}

		/**
		 * Reuses an existing calendar so its date part survives, and opens the dialog on that
		 * calendar's hour and minute.
		 */
		final void showTimePicker() {
			if (calendar == null) {
				calendar = Calendar.getInstance();
			}
			AlertDialogs.showTimePicker(
					getContext(),
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hour, int min) {
							calendar.set(Calendar.HOUR_OF_DAY, hour);
							calendar.set(Calendar.MINUTE, min);
							String fomattedDate = DateFormat.getTimeFormat(getContext()).format(calendar.getTime());
							input.setText(fomattedDate);
						}
					}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		}

		private void bindListeners(Fragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);

			if (isRequired()) {
				((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
						!StringUtils.isEmpty(input.getText().toString()));
			}

			input.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// For kind 3, clearing the text hands this view back to the fragment as the
					// active one.
					if (StringUtils.isEmpty(s.toString())) {
						if (3 == pickerType) {
							((FormScreenFragment) fragmentRef.get()).setActiveFormView(FormView.this);
						}
					}
					// Required fields report completion from the current text on every change.
					if (isRequired()) {
						((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false),
								!StringUtils.isEmpty(s.toString()));
					}
				}
			});
		}

		private void inflateView(ViewGroup container) {
			LayoutInflater.from(getContext()).inflate(R.layout.layout_form_text_input_field, container);

			TextView labelView = findViewById(R.id.tv_label);
			labelView.setTextColor(LocalizedText.getColor("textcolor"));
			String label = row.getValue("label", "", false);

			if (isRequired()) {
				labelView.setText(buildRequiredLabel(label));
			} else {
				labelView.setText(label);
			}

			input = findViewById(R.id.et_input);
			// No cursor and no focus, because the text is only ever set by a picker or restored
			// data.
			input.setCursorVisible(false);

			if (row.has("placeholder")) {
				input.setHint(row.getString("placeholder", false));
			}

			if (row.has("defaultvalue")) {
				input.setText(row.getString("defaultvalue", false));
			}
			input.setFocusable(false);
			input.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Chooses the action for a tap from pickerType; any other value does nothing.
					switch (pickerType) {
						case 1:
							showDatePicker();
							break;

						case 2:
							showTimePicker();
							break;

						case 3:
							((FormScreenFragment) fragmentRef.get()).setActiveFormView(FormView.this);
							break;

						default:
							break;
					}
				}
			});
			input.setContentDescription(label);
		}

		/**
		 * Optional fields are always valid; required ones need text.
		 */
		@Override
		boolean isValid() {
			return isRequired() ? !StringUtils.isEmpty(input.getText().toString()) : true;
		}

		@Override
		void showError() {
			View v = findViewById(R.id.view_error);
			v.setVisibility(View.VISIBLE);
			v.setBackgroundColor(Color.parseColor("#D0021B"));

			TextView errorView = findViewById(R.id.tv_error);
			errorView.setVisibility(View.VISIBLE);
			errorView.setTextColor(Color.parseColor("#D0021B"));
			errorView.setBackgroundColor(Color.parseColor("#1AD0021B"));
			errorView.setText(LocalizedText.getText("form_error_required").toUpperCase());
		}

		/**
		 * Stores pickerType before inflation so the tap handler and watcher can read it.
		 */
		private DateTimePickerInputField(int pickerType, ViewGroup viewGroup, DbRow row, Fragment fragment) {
			this.pickerType = pickerType;
			this.row = row;
			inflateView(viewGroup);
			bindListeners(fragment);
		}

		/**
		 * Null for empty text. Otherwise the result holds formfieldid, the displayed text, and
		 * TimeInMillis when a calendar exists.
		 */
		@Override
		JSONObject toJson() {
			if (calendar == null && StringUtils.isEmpty(input.getText().toString())) {
				return null;
			}

			String value = input.getText().toString();
			if (StringUtils.isEmpty(value))
				return null;

			try {
				JSONObject json = new JSONObject();
				json.put("formfieldid", row.getString("id", false));
				if (calendar != null) {
					json.put("TimeInMillis", calendar.getTimeInMillis());
				}
				json.put("value", value);

				return json;
			} catch (JSONException jsonException) {
				AppConfig2.Dev.error("Form : Text Input Field",
						"Error while getting JSON : " + jsonException.getMessage());
			}

			return null;
		}

		/**
		 * Rebuilds the calendar from TimeInMillis, using now when the key is absent. It then
		 * removes that key from the caller's object, so the JSON passed in loses it.
		 */
		@Override
		protected void setData2(JSONObject data) {
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(data.optLong("TimeInMillis", Calendar.getInstance()
					.getTimeInMillis()));
			data.remove("TimeInMillis");
			input.setText(data.optString("value", ""));
		}

	}

	/**
	 * Read-only text box that opens a list dialog of the field's options. The chosen text is the
	 * field value and also selects the branch for the next screen.
	 */
	class DropdownInputField extends FormField {

		EditText input;

		private void bindListeners(Fragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);

			// Reports completion from any default text before it starts watching changes.
			if (isRequired()) {
				((FormScreenFragment) this.fragmentRef.get()).setFieldCompleted(row.getString("id", false),
						!StringUtils.isEmpty(input.getText().toString()));
			}

			input.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Clearing the value hands this view to the fragment as the active one.
					if (StringUtils.isEmpty(s.toString())) {
						((FormScreenFragment) fragmentRef.get()).setActiveFormView(FormView.this);
					}
					if (isRequired()) {
						((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false),
								!StringUtils.isEmpty(s.toString()));
					}
				}
			});
		}

		/**
		 * Builds the dialog fresh on each call; with no options it does nothing. Choosing an item
		 * writes its text and closes the dialog, and the text watcher then reports completion.
		 */
		final void showDropdown() {
			List<DbRow> options = DatabaseHelper.queryWhereEquals("formfieldoptions", "formfieldid", row
					.getValue("id", "sortorder +0 DESC", false));

			if (options.isEmpty())
				return;

			// Keeps the option order of the query results.
			List<String> optionValues = new ArrayList<>(options.size());
			for (DbRow option : options) {
				optionValues.add(option.getString("value", false));
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			ListView listView = new ListView(getContext());
			builder.setView(listView);
			final AlertDialog dialog = builder.create();
			final DropDownAdapter adapter = new DropDownAdapter(getContext(),
					android.R.layout.simple_spinner_item, optionValues);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					input.setText(adapter.getItem(pos));
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		/**
		 * Creates a new TextView for every row and ignores convertView. The minimum height of 200
		 * and padding of 60 are raw pixels, not dp.
		 */
		class DropDownAdapter extends ArrayAdapter<String> {
			private LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			private int textColor = LocalizedText.getColor("textcolor");

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = new TextView(getContext());
				textView.setLayoutParams(itemParams);
				textView.setText(getItem(position));
				textView.setMinHeight(200);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(60, 0, 60, 0);
				textView.setTextColor(textColor);
				ViewHelper.applyFont(textView);
				return textView;
			}

			private DropDownAdapter(Context context, int textViewResourceId, List<String> objects) {
				super(context, textViewResourceId, objects);
			}
		}

		private void inflateView(ViewGroup container) {
			LayoutInflater.from(getContext()).inflate(R.layout.layout_form_text_input_field, container);

			TextView labelView = findViewById(R.id.tv_label);
			labelView.setTextColor(LocalizedText.getColor("textcolor"));
			String label = row.getValue("label", "", false);

			if (isRequired()) {
				labelView.setText(buildRequiredLabel(label));
			} else {
				labelView.setText(label);
			}

			input = findViewById(R.id.et_input);
			input.setCursorVisible(false);

			if (row.has("placeholder")) {
				input.setHint(row.getString("placeholder", false));
			}

			if (row.has("defaultvalue")) {
				input.setText(row.getString("defaultvalue", false));
			}
			// Not focusable, so taps go to the click listener instead of opening a keyboard.
			input.setFocusable(false);
			input.setMaxLines(5);
			input.setOnClickListener(new DropdownClickListener(this));
			input.setContentDescription(label);
		}

		/**
		 * Uses the chosen text as the option value when looking up the next screen.
		 */
		@Override
		protected String getNextScreenId2() {
			String value = input.getText().toString();
			return queryNextScreenId(row.getString("id", false), value);
		}

		@Override
		protected boolean hasNextScreenOptions() {
			return FormView.this.hasNextScreenOptions(row.getString("id", false));
		}

		/**
		 * Valid only when a value is chosen, whether or not the field is required.
		 */
		@Override
		boolean isValid() {
			String value = input.getText().toString();
			return !StringUtils.isEmpty(value);
		}

		@Override
		void showError() {
			View v = findViewById(R.id.view_error);
			v.setVisibility(View.VISIBLE);
			v.setBackgroundColor(Color.parseColor("#D0021B"));

			TextView errorView = findViewById(R.id.tv_error);
			errorView.setVisibility(View.VISIBLE);
			errorView.setTextColor(Color.parseColor("#D0021B"));
			errorView.setBackgroundColor(Color.parseColor("#1AD0021B"));
			errorView.setText(LocalizedText.getText("form_error_required").toUpperCase());
		}

		@Override
		protected void setData2(JSONObject data) {
			input.setText(data.optString("value", ""));
		}

		private DropdownInputField(ViewGroup container, DbRow row, Fragment fragment) {
			this.row = row;
			inflateView(container);
			bindListeners(fragment);
		}

		@Override
		JSONObject toJson() {
			String value = input.getText().toString();
			if (StringUtils.isEmpty(value))
				return null;

			try {
				JSONObject json = new JSONObject();
				json.put("formfieldid", row.getString("id", false));
				json.put("value", value);

				return json;
			} catch (JSONException jsonException) {
				AppConfig2.Dev.error("Form : Radio Button Field",
						"Error while getting JSON : " + jsonException.getMessage());
			}

			return null;
		}

	}

	/**
	 * Static text with no input. It adds nothing to the data and is always valid.
	 */
	private class TextField extends FormField {

		/**
		 * Style codes for addLabelView; any other code keeps the default styling.
		 */
		private static final int NORMAL_TEXT = 0;
		private static final int HEADER_TEXT = 1;
		private static final int HEADER_TEXT_SECONDARY = 2;

		private TextField(ViewGroup container, DbRow row, int textViewType) {
			this.row = row;
			addLabelView(container, textViewType);
		}

		/**
		 * Styles a new TextView by type and inserts it at index 0, so it sits above anything else
		 * in the container.
		 */
		private void addLabelView(ViewGroup container, int textViewType) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			TextView labelView = new TextView(getContext());
			labelView.setTextColor(LocalizedText.getColor("textcolor"));
			labelView.setLayoutParams(params);

			switch (textViewType) {

				case NORMAL_TEXT:
					labelView.setGravity(Gravity.LEFT);
					labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					labelView.setTypeface(null, Typeface.BOLD);
					break;

				case HEADER_TEXT:
					labelView.setGravity(Gravity.CENTER);
					labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
					labelView.setTypeface(null, Typeface.BOLD);
					break;

				// Same centering as HEADER_TEXT, but smaller and not bold.
				case HEADER_TEXT_SECONDARY:
					labelView.setGravity(Gravity.CENTER);
					labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;

				default:
					break;
			}

			// Twelve dp, converted to pixels, on every side.
			int space = ViewHelper.dpToPx(12);
			labelView.setPadding(space, space, space, space);
			// The text shown comes from defaultvalue, not label.
			labelView.setText(row.values.get("defaultvalue"));
			ViewHelper.applyText(labelView, row.values.get("defaultvalue"));
			container.addView(labelView, 0);
		}

		@Override
		boolean isValid() {
			return true;
		}

		@Override
		void showError() {
		}

		@Override
		JSONObject toJson() {
			return null;
		}

	}

	/**
	 * Photo field. A tap opens picture options, the fragment starts the camera or gallery intent,
	 * and the results come back through onActivityResult and onRequestPermissionsResult. A large
	 * image is then shrunk off the main thread and shown. Valid only once a picture path is set.
	 */
	class PictureField extends FormField implements OnClickListener {

		/**
		 * Distinct request codes; the result handlers use them to tell the two permission requests
		 * and the two activity results apart.
		 */
		private final int cameraPermissionCode = 777;
		private final int storagePermissionCode = 778;
		private final int cameraResultCode = 779;
		private final int galleryResultCode = 780;

		private ImageView imageView;
		private View infoView;
		private ProgressBar progressBar;

		/**
		 * cameraFilePath is the file handed to the camera app. pictureFilePath is the picture the
		 * field actually holds and submits.
		 */
		private String cameraFilePath, pictureFilePath;

		private PictureField(ViewGroup container, DbRow row, Fragment fragment) {
			this.row = row;
			this.fragmentRef = new WeakReference<>(fragment);
			inflateView(container);
		}

		/**
		 * Integer division means shrinking starts only at 2 MiB or more. For example, 2,500,000
		 * bytes / 1,048,576 = 2, which shrinks, while 1,900,000 gives 1, which does not. The work
		 * runs on an io thread, and the result is shown on the main thread.
		 */
		private void compressImage(final String pathName) {

			// Halve the image dimensions until the file is no larger than about 1 MB
			rx.Observable.fromCallable(() -> {

				long fileSize = new File(pathName).length();

				if (1 < fileSize / 1048576) {
					String sourcePath = pathName;
					String targetPath = pathName;
					if (!pathName.equals(cameraFilePath)) {
						// Keep picked gallery images untouched and write the resized copy to a new file
						targetPath = File.createTempFile(new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()), ".png",
								Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))
								.getAbsolutePath();
					}
					// Each pass halves the width and height of the current file, for example
					// 4000x3000 to 2000x1500, then reads from the new file. PNG is lossless, so
					// the size drops only through the smaller dimensions.
					do {
						Bitmap capturedImage = BitmapFactory.decodeFile(sourcePath);
						ImageLoader.resizeImage(sourcePath, targetPath,
								Bitmap.CompressFormat.PNG, 100, capturedImage.getWidth() / 2,
								capturedImage.getHeight() / 2);
						sourcePath = targetPath;

					} while (1 < new File(targetPath).length() / 1048576);
					// The shrunk copy becomes the field's picture, replacing any gallery path.
					pictureFilePath = targetPath;
				}

				// For files under the threshold, this returns the path the caller already stored.
				return pictureFilePath;
			}).subscribeOn(Schedulers.io())
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					.doOnError((throwable) -> progressBar.setVisibility(View.GONE))
					.subscribe((picturePath) -> {
						if (!StringUtils.isEmpty(picturePath)) {
							showPicture(new File(picturePath));
						}
						progressBar.setVisibility(View.GONE);
					}, (throwable) -> AppConfig2.Dev.error("Form : Picture Input Field",
							"Error while compressing image : " + throwable.getMessage()));
		}

		/**
		 * Shows the picture scaled to the screen width, then marks the field complete and reports
		 * its value. Example: 1080 px at density 3 gives displayWidth 360. A 2000x1500 image gives
		 * 1500 / (2000 / 360) * 3 = 810 px of height at 1080 px width, which keeps the aspect
		 * ratio.
		 */
		private void showPicture(File pictureFile) {

			Uri pictureUri;
			if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
				pictureUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName()
						+ ".fileprovider", pictureFile);
			} else {
				pictureUri = Uri.fromFile(pictureFile);
			}

			// Read the image size without decoding the bitmap
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), o);
			final int imageHeight = o.outHeight;
			final int imageWidth = o.outWidth;

			infoView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setPadding(0, 0, 0, 0);

			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);

			float displayWidth = metrics.widthPixels / metrics.density;

			// A narrow image is loaded as is; a wider one gets the computed full-width size.
			if (0 < displayWidth && displayWidth > imageWidth) {
				ImageLoader.loadImage(imageView, pictureUri);
			} else if (0 < displayWidth) {
				int calculatedHeight = Math.round(((float) imageHeight) / ((imageWidth / displayWidth)) * metrics.density);
				ImageLoader.loadImage(imageView, pictureUri, calculatedHeight, metrics.widthPixels);
			} else {
				ImageLoader.loadImage(imageView, pictureUri);
			}

			((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false), true);
			((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(row, toJson());
		}

		/**
		 * Restores the placeholder, drops the path, marks the field incomplete, and reports a null
		 * value.
		 */
		final void clearPicture() {
			infoView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			imageView.setImageDrawable(null);
			pictureFilePath = null;

			((FormScreenFragment) fragmentRef.get()).setFieldCompleted(row.getString("id", false), false);
			((FormScreenFragment) fragmentRef.get()).onFieldValueChanged(row, toJson());
		}

		/**
		 * Opens the camera at once if NetworkUtils reports camera access. Otherwise it requests
		 * camera and storage permissions when either check fails, and onRequestPermissionsResult
		 * opens the camera later.
		 */
		final void requestCameraAccess() {

			if (!NetworkUtils.isPermissionGranted(getContext(), "CAMERA")) {
				if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(fragmentRef.get().getActivity(),
							new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, cameraPermissionCode);
					return;
				}
			}
			openCamera();
		}

		/**
		 * Creates an empty, timestamp-named file in the public Pictures folder for the camera app
		 * to write into, remembers its path, and starts the capture through the fragment so the
		 * result returns there.
		 */
		private void openCamera() {

			try {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				File imageStorageDirectory = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");

				File pictureFile = File.createTempFile(sdf.format(new Date()), ".png", imageStorageDirectory);

				cameraFilePath = pictureFile.getAbsolutePath();

				Uri pictureUri;
				if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
					pictureUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName()
							+ ".fileprovider", pictureFile);
				} else {
					pictureUri = Uri.fromFile(pictureFile);
				}

				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
				// Lets the camera app read and write the content URI it is given.
				cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				fragmentRef.get().startActivityForResult(cameraIntent, cameraResultCode);

			} catch (Exception e) {
			}
		}

		private boolean canImportFromCameraRoll() {
			return getResources().getBoolean(R.bool.allow_import_from_camera_roll);
		}

		/**
		 * Requests read and write storage permission when either is missing. Otherwise it opens
		 * the gallery directly.
		 */
		final void requestGalleryAccess() {

			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(fragmentRef.get().getActivity(),
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionCode);
				return;
			}

			openGallery();
		}

		private void openGallery() {
			// Pick an image from the gallery
			Intent pickPhoto = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickPhoto.setType("image/*");
			fragmentRef.get().startActivityForResult(pickPhoto, galleryResultCode);
		}

		/**
		 * Registers this view as the active one on the fragment, then decides what to offer. With
		 * no source available, it returns. Without a picture and with one source, it goes straight
		 * to that source. Otherwise it shows a list, and Delete appears only once a picture
		 * exists.
		 */
		private void showPictureOptions() {

			if (this.fragmentRef == null || this.fragmentRef.get() == null) {
				return;
			}

			final String optionTakePic = LocalizedText.getText("form_action_take_picture");
			final String optionGallery = LocalizedText.getText("form_action_open_gallery");
			final String optionDelete = LocalizedText.getText("form_action_delete");

			if (fragmentRef.get() instanceof FormScreenFragment) {
				((FormScreenFragment) fragmentRef.get()).setActiveFormView(FormView.this);
			}

			boolean hasCamera = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

			if (!hasCamera && !canImportFromCameraRoll()) {
				return;
			} else if (StringUtils.isEmpty(pictureFilePath)) {
				if (hasCamera && canImportFromCameraRoll()) {
					// Stored in the FormView field options, which the dialog listener reads when
					// an item is clicked.
					options = new CharSequence[]{optionTakePic, optionGallery};
				} else if (hasCamera) {
					requestCameraAccess();
					return;
				} else {
					requestGalleryAccess();
					return;
				}
			} else {
				if (hasCamera && canImportFromCameraRoll()) {
					options = new CharSequence[]{optionTakePic, optionGallery, optionDelete};
				} else if (!hasCamera && !canImportFromCameraRoll()) {
					options = new CharSequence[]{optionDelete};
				} else if (hasCamera) {
					options = new CharSequence[]{optionTakePic, optionDelete};
				} else {
					options = new CharSequence[]{optionGallery, optionDelete};
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// Matches the clicked item by its label text, so the localized labels must differ from
			// each other.
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {

					CharSequence option = options[item];

					if (option.equals(optionTakePic)) {
						requestCameraAccess();
					} else if (option.equals(optionGallery)) {
						requestGalleryAccess();
					} else if (option.equals(optionDelete)) {
						clearPicture();
					}
				}
			});
			builder.show();
		}

		/**
		 * Handles only RESULT_OK. A camera result is accepted only if the file exists and is
		 * non-empty, because the camera app may report success without writing anything. A gallery
		 * URI is turned into a file path, with resolveUri as a fallback, and a toast is shown if
		 * both fail.
		 */
		@Override
		protected void onActivityResult(int requestCode, final int resultCode, final Intent intent) {

			if (Activity.RESULT_OK == resultCode) {
				switch (requestCode) {
					case cameraResultCode:

						if (StringUtils.isEmpty(cameraFilePath)) {
							return;
						}

						File file = new File(cameraFilePath);
						if (!file.exists() || 0 == file.length()) {
							cameraFilePath = null;
							return;
						}

						progressBar.setVisibility(View.VISIBLE);

						// Decodes the capture once to confirm it is a readable image before
						// adopting it as the field's picture.
						ImageLoader.loadBitmap(cameraFilePath, (bitmap) -> {
							if (null == bitmap) {
								return;
							}

							pictureFilePath = cameraFilePath;
							compressImage(pictureFilePath);
						});

						break;

					case galleryResultCode:
						Uri selectedImageUri = intent.getData();

						String imagePath = ImageLoader.getPath(getContext(), selectedImageUri);

						if (StringUtils.isEmpty(imagePath)) {
							imagePath = ImageLoader.getPath(getContext(),
									ImageLoader.resolveUri(getContext().getApplicationContext(), selectedImageUri));

							if (StringUtils.isEmpty(imagePath)) {
								Toast.makeText(getContext(),
										LocalizedText.getText("general_alert_message_something_wrong"),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

						progressBar.setVisibility(View.VISIBLE);

						if (!new File(imagePath).exists()) {
							return;
						}

						pictureFilePath = imagePath;

						compressImage(pictureFilePath);
						break;
				}
			}
		}

		/**
		 * Proceeds only if every result is granted; a null result array counts as granted. The
		 * request code then selects the camera or the gallery.
		 */
		@Override
		protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

			boolean canResume = true;

			if (null != grantResults) {
				for (int state : grantResults) {
					if (PackageManager.PERMISSION_GRANTED != state) {
						canResume = false;
						break;
					}
				}
			}

			if (canResume) {
				switch (requestCode) {
					case cameraPermissionCode:
						openCamera();
						break;

					case storagePermissionCode:
						openGallery();
						break;
				}
			}
		}

		/**
		 * Inflates the picture layout with the label and a tappable placeholder. The placeholder
		 * and the image both open the picture options.
		 */
		private void inflateView(ViewGroup container) {
			LayoutInflater.from(getContext()).inflate(R.layout.layout_form_image_field, container);

			TextView labelView = findViewById(R.id.tv_label);
			labelView.setTextColor(LocalizedText.getColor("textcolor"));
			labelView.setVisibility(View.VISIBLE);
			String label = row.getValue("label", "", false);

			if (isRequired()) {
				labelView.setText(buildRequiredLabel(label));
			} else {
				labelView.setText(label);
			}

			imageView = findViewById(R.id.iv_image_field);

			infoView = findViewById(R.id.ll_picture_field_info);
			infoView.setBackgroundColor(Color.parseColor("#F4F6F8"));
			infoView.setVisibility(View.VISIBLE);

			TextView infoTextView = findViewById(R.id.tv_picture_field_info);
			String selectPicture = LocalizedText.getText("form_label_select_picture");
			infoTextView.setText(selectPicture);

			infoView.setOnClickListener(this);
			imageView.setOnClickListener(this);

			infoView.setContentDescription(selectPicture);
			imageView.setContentDescription(LocalizedText.getText("general_label_image"));
			progressBar = findViewById(R.id.pb_loading);
		}

		/**
		 * Valid only with a picture, whether or not the field is required.
		 */
		@Override
		boolean isValid() {
			return !StringUtils.isEmpty(pictureFilePath);
		}

		@Override
		void showError() {
			View v = findViewById(R.id.view_error);
			v.setVisibility(View.VISIBLE);
			v.setBackgroundColor(Color.parseColor("#D0021B"));

			TextView errorView = findViewById(R.id.tv_error);
			errorView.setVisibility(View.VISIBLE);
			errorView.setTextColor(Color.parseColor("#D0021B"));
			errorView.setBackgroundColor(Color.parseColor("#1AD0021B"));
			errorView.setText(LocalizedText.getText("form_error_required").toUpperCase());
		}

		@Override
		public void onClick(View view) {
			showPictureOptions();
		}

		/**
		 * Null without a picture. Otherwise the result holds the file path plus a boolean marker
		 * key.
		 */
		@Override
		JSONObject toJson() {
			if (StringUtils.isEmpty(pictureFilePath))
				return null;

			try {
				JSONObject json = new JSONObject();
				json.put("formfieldid", row.getString("id", false));
				json.put("KEY_FORM_ENCODE_FIELD_VALUE", true);
				json.put("value", pictureFilePath);

				return json;
			} catch (JSONException jsonException) {
				AppConfig2.Dev.error("Form : Picture Input Field",
						"Error while getting JSON : " + jsonException.getMessage());
			}

			return null;
		}

		/**
		 * Shows the stored file path at once, which also marks the field complete and reports the
		 * value.
		 */
		@Override
		protected void setData2(JSONObject data) {
			pictureFilePath = data.optString("value", "");
			File pictureFile = new File(pictureFilePath);
			showPicture(pictureFile);
		}

	}

	/**
	 * Display-only image whose URL is the row's label. A background task downloads the bitmap, and
	 * its size sets how the image is laid out. The field adds no data and is always valid.
	 */
	private class ImageField extends FormField implements
			BackgroundTaskUtil.IBackgroundTask {

		private ImageView imageView;

		/**
		 * An empty label leaves the view empty and imageView unset.
		 */
		private void inflateView(ViewGroup viewGrp) {
			String imageUrl = row.getString("label", false);
			if (StringUtils.isEmpty(imageUrl))
				return;

			LayoutInflater.from(getTaskContext().getApplicationContext()).inflate(
					R.layout.layout_form_image_field, viewGrp);
			imageView = findViewById(R.id.iv_image_field);

			imageView.setVisibility(View.VISIBLE);
			imageView.setPadding(0, 0, 0, 0);

			imageView.setContentDescription(LocalizedText
					.getText("general_label_image"));

			BackgroundTaskUtil
					.execute(this, "DownloadImageTask", imageUrl);
		}

		@Override
		public void onTaskProgress(String taskName, Object response) {

		}

		@Override
		public void onTaskStarted(String taskName) {

		}

		/**
		 * Runs off the main thread through BackgroundTaskUtil and returns the downloaded bitmap,
		 * or whatever ImageLoader returns on failure.
		 */
		@Override
		public Object doInBackground(String taskName, Object data) {
			String imageUrl = (String) data;
			return ImageLoader.downloadBitmap(imageUrl);
		}

		/**
		 * The bitmap is used only for its dimensions. The view is then filled by ImageLoader from
		 * the same URL, with form_picture as the placeholder.
		 */
		@Override
		public void onTaskResult(String taskName, Object response) {
			if (response == null || !(response instanceof Bitmap))
				return;

			Bitmap bitmapImage = (Bitmap) response;
			int imageWidth = bitmapImage.getWidth();
			int imageHeight = bitmapImage.getHeight();

			WindowManager wm = (WindowManager) getTaskContext()
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			float displayWidth = metrics.widthPixels / metrics.density;

			if (0 < displayWidth && displayWidth > imageWidth) {
				ImageLoader.loadImage(imageView, row.getString("label", false),
						R.drawable.form_picture);
			} else if (0 < displayWidth) {

				// Full-width height that keeps the aspect ratio, computed the same way as in the
				// picture field: with 360 dp at density 3, a 2000x1500 image gets 810 px.
				int calculatedHeight = Math
						.round(((float) imageHeight)
								/ ((imageWidth / displayWidth)) * metrics.density);
				ImageLoader.loadImage(imageView, row.getString("label", false),
						calculatedHeight, metrics.widthPixels,
						R.drawable.form_picture);
			} else {
				ImageLoader.loadImage(imageView, row.getString("label", false));
			}
		}

		@Override
		public Context getTaskContext() {
			return getContext();
		}

		private ImageField(ViewGroup imageViewGrp, DbRow row) {
			this.row = row;
			inflateView(imageViewGrp);
		}

		@Override
		boolean isValid() {
			return true;
		}

		@Override
		void showError() {
		}

		@Override
		JSONObject toJson() {
			return null;
		}
	}

	/**
	 * Base for all field kinds. Every subclass sets row and usually fragmentRef, and inflates into
	 * the FormView. The defaults here mean no data restore, no branching and no sticky value.
	 */
	abstract class FormField {
		protected DbRow row;
		/**
		 * Only fields that report to the fragment set this; TextField and ImageField leave it
		 * null.
		 */
		protected WeakReference<Fragment> fragmentRef;
		/**
		 * Set by the screen; it decides whether choice fields toggle between the Next and Submit
		 * buttons.
		 */
		protected boolean lastFormScreen = false;
		/**
		 * Lets nested code refer to the hosting view.
		 */
		final FormView formView = FormView.this;

		private FormField() {
		}

		String getFieldId2() {
			return row.getString("id", false);
		}

		protected void setData2(JSONObject data) {
		}

		protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		}

		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		}

		abstract Object toJson();

		protected void setValue(String value) {
		}

		protected String getNextScreenId2() {
			return "";
		}

		protected String getStickyValue2() {
			return "";
		}

		protected boolean hasNextScreenOptions() {
			return false;
		}

		protected void setLastFormScreen2(boolean value) {
			lastFormScreen = value;
		}

		/**
		 * Required only when the row's required value is exactly "yes".
		 */
		protected boolean isRequired() {
			return row.getValue("required", "", false).equals("yes");
		}

		/**
		 * Sticky only when the row's sticky value is exactly "1".
		 */
		protected boolean isSticky() {
			return row.getValue("sticky", "", false).equals("1");
		}

		abstract boolean isValid();

		abstract void showError();
	}

	/**
	 * The single field this view hosts; null when the type id is empty or unknown.
	 */
	private FormField field;
	/**
	 * Labels of the picture options dialog currently shown, set in showPictureOptions.
	 */
	CharSequence[] options;

	/**
	 * The view takes its context from the fragment and builds the field right away, so the
	 * fragment's context must be available at construction.
	 */
	public FormView(Fragment fragment, DbRow row) {
		super(fragment.getContext());
		initField(row, fragment);
	}

	public boolean hasBranchingOptions() {
		return field != null && field.hasNextScreenOptions();
	}

	public boolean isValid() {
		return field != null && field.isValid();
	}

	public boolean isRequired() {
		return field != null && field.isRequired();
	}

	public boolean isSticky() {
		return field != null && field.isSticky();
	}

	public boolean hasField() {
		return field != null;
	}

	public void showError() {
		if (field != null) {
			field.showError();
		}
	}

	/**
	 * A JSONObject, a JSONArray for multi-checkbox fields, or null when there is no value.
	 */
	public Object getData() {
		if (field == null)
			return null;
		return field.toJson();
	}

	public String getFieldId() {
		return field == null ? "" : field.getFieldId2();
	}

	/**
	 * "0" matches the default that queryNextScreenId returns when an option has no next screen.
	 */
	public String getNextScreenId() {
		if (field == null)
			return "0";
		return field.getNextScreenId2();
	}

	public String getStickyValue() {
		return field == null ? "" : field.getStickyValue2();
	}

	public void setData(JSONObject data) {
		if (field == null || data == null)
			return;
		field.setData2(data);
	}

	public void setLastFormScreen(boolean value) {
		if (field != null) {
			field.setLastFormScreen2(value);
		}
	}

	public void setStickyValue(String value) {
		if (field == null)
			return;
		field.setValue(value);
	}

	/**
	 * With an empty value, the first option of the field is used; otherwise the option with that
	 * value. A missing formflow_nextscreenid reads as "0".
	 */
	private String queryNextScreenId(String fieldId, String optionValue) {
		String[] args;
		String where;

		if (StringUtils.isEmpty(optionValue)) {
			args = new String[]{fieldId};
			where = "formfieldid=?";
		} else {
			args = new String[]{fieldId, optionValue};
			where = "formfieldid=? AND value=?";
		}

		// Query the first field option matching the field (and value) and read its next screen id
		DbRow option = DatabaseHelper.queryFirstMatching("formfieldoptions", where, args);
		return option.getValue("formflow_nextscreenid", "0", false);
	}

	/**
	 * True if any option of the field names a next screen other than "0"; an absent value counts
	 * as "0".
	 */
	private boolean hasNextScreenOptions(String fieldId) {
		// Retrieves all the option for field
		List<DbRow> options = DatabaseHelper.queryWhereEquals("formfieldoptions", "formfieldid",
				fieldId);

		// Loop through the option looking for any of the option having a next screen
		for (DbRow option : options) {
			if (!option.getValue("formflow_nextscreenid", "0", false).equals("0"))
				return true;
		}

		return false;
	}

	private void initField(DbRow row, Fragment fragment) {
		field = createField(row, fragment);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (field == null)
			return;
		field.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Appends a red asterisk; for "Name" the span covers only index 4 to 5, so the label text
	 * keeps its own color.
	 */
	private SpannableStringBuilder buildRequiredLabel(String label) {
		SpannableStringBuilder labelBuilder = new SpannableStringBuilder();
		labelBuilder.append(label);
		int start = labelBuilder.length();
		labelBuilder.append("*");
		int end = labelBuilder.length();
		labelBuilder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return labelBuilder;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (field == null)
			return;
		field.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps formfieldtypeid to a field class. Ids 9, 12 and 24 select the date, time and
	 * fragment-handled pickers. An empty or unknown id gives no field, and every public method
	 * then returns its default.
	 */
	private FormField createField(DbRow fieldRow, Fragment fragment) {
		String fieldTypeId = fieldRow.getValue("formfieldtypeid", "", false);
		if (StringUtils.isEmpty(fieldTypeId))
			return null;

		switch (fieldTypeId) {
			case "8":
				return new EmailField(this, fieldRow, fragment);
			case "1":
				return new TextInputField(this, fieldRow, fragment);
			case "5":
				return new TextInputMultiLineField(this, fieldRow, fragment);
			case "23":
				return new CheckboxField(this, fieldRow, fragment);
			case "4":
				return new MultiCheckboxField(this, fieldRow, fragment);
			case "3":
				return new RadioButtonField(this, fieldRow, fragment);
			case "6":
				return new DropdownInputField(this, fieldRow, fragment);
			case "15":
				return new PictureField(this, fieldRow, fragment);
			case "9":
				return new DateTimePickerInputField(1, this, fieldRow, fragment);
			case "12":
				return new DateTimePickerInputField(2, this, fieldRow, fragment);
			case "24":
				return new DateTimePickerInputField(3, this, fieldRow, fragment);
			case "20":
				return new ImageField(this, fieldRow);
			case "10":
				// Passes 3, which matches none of TextField's style cases, so the text keeps only
				// the shared color and padding.
				return new TextField(this, fieldRow, 3);
			case "21":
				return new TextField(this, fieldRow, TextField.HEADER_TEXT);
			case "22":
				return new TextField(this, fieldRow, TextField.HEADER_TEXT_SECONDARY);
			case "TYPE_FIELD_SCREEN_TITLE":
				return new TextField(this, fieldRow, TextField.NORMAL_TEXT);
			default:
				return null;
		}
	}
}
