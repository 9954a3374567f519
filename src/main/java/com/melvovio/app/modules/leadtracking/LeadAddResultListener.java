/*
 * Handles the result of a lead add request. It dismisses the scanner's progress dialog if it is
 * showing and shows the result. When the session has a form id that matches a stored form row, it
 * then navigates to that lead form, passing the form id and the result as the barcode.
 */
package com.melvovio.app.modules.leadtracking;

import android.content.Intent;

import com.melvovio.app.modules.attendee.lead.LeadManager.LeadRequestListener;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.FormInputs.UserSession;

class LeadAddResultListener implements LeadRequestListener {
	final LeadScannerFragment scanner;
	
	LeadAddResultListener(LeadScannerFragment scanner) {
		this.scanner = scanner;
	}
	
	@Override
	public void onResult(String result) {
		if (scanner.progressDialog != null && scanner.progressDialog.isShowing()) {
			scanner.progressDialog.dismiss();
		}

		scanner.showScanResult(result);


		String formId = UserSession.getFormId(scanner.getActivity());
		// An id stored as the text "null" is treated the same as no form.
		if (formId == null || formId.equals("null")) return;

		final DbRow form = DatabaseHelper.findFirst("forms", "id", formId );
		if (form.has("id")) {
			Intent intent = new Intent();

			intent.putExtra("formid", formId);
			intent.putExtra("barcode", result);

			Navigator.navigate(scanner.getActivity(), intent, Navigator.LEAD_FORM, form.get("title"));
		}

	}
}
