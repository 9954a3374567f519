/*
 * Base view for one form field built from a database row. create reads the row's numeric field
 * type, and createForType maps it to a concrete subclass, which then inflates its own layout into
 * this FrameLayout. Callers ask each field whether it is valid, have it show its error state, and
 * collect its value as a JSON string. Fields that steer page flow override hasBranch and
 * getNextPageId; the defaults report no branch and page id "0".
 */
package com.melvovio.app.utils.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DbRow;

abstract public class FormField extends FrameLayout {

	/**
	 * Shared background color that subclasses paint on their parent view when a required value is
	 * missing.
	 */
	protected int errorColor = Color.parseColor("#b31b1b");
	
	public FormField(Fragment context, DbRow formField, Bundle arguments) {
		super(context.getActivity());
	}
	
	public static FormField create(Fragment context, DbRow formField, Bundle arguments){
		// A row without "formfieldtypeid" gives -1, which matches no branch in createForType, so
		// create returns null; a non-numeric value throws NumberFormatException instead.
		int fieldtype = Integer.parseInt(formField.getOr("formfieldtypeid", "-1"));
		return FormField.createForType(fieldtype, context, formField, arguments);
	}

	/**
	 * Unlisted ids such as 11, 14, 15, 18 and 19, like any other unmapped number, fall to the
	 * final else and yield null, so callers must handle a null field.
	 */
	private static FormField createForType(int i, Fragment context, DbRow formField, Bundle arguments) {
		if(i == 1){
			return new TextInputField2(context, formField, arguments);
		} else if(i == 2){
			return new PasswordField(context, formField, arguments);
		} else if(i == 3){
			return new RadioGroupField(context, formField, arguments);
		} else if(i == 4){
			return new CheckboxField(context, formField, arguments);
		} else if(i == 5){
			return new MultilineInputField(context, formField, arguments);
		} else if(i == 6){
			return new OptionListField(context, formField, arguments);
		} else if(i == 7){
			return new TelephoneField(context, formField, arguments);
		} else if(i == 8){
			return new EmailField(context, formField, arguments);
		} else if(i == 9){
			return new DateField(context, formField, arguments);
		} else if(i == 10){
			return new LabelField(context, formField, arguments);
		} else if(i == 12){
			return new TimeField(context, formField, arguments);
		} else if(i == 13){
			return new TextInputField(context, formField, arguments);
		} else if(i == 16){
			return new LeadCodeField(context, formField, arguments);
		} else if(i == 17){
			return new QueryListField(context, formField, arguments);
		} else if(i == 20){
			return new PictureField(context, formField, arguments);
		} else {
			return null;
		}
	}

	abstract public boolean isValid();
	abstract public void showError();
	abstract public String getJSONString();

	public void reset(){
		
	}
	
	public boolean hasBranch(){
		return false;
	}
	
	public String getNextPageId(){
		return "0";
	}
}
