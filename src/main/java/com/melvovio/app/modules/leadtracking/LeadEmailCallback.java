/*
 * Handles the server reply to a lead-email request made by LeadTrackingFragment.sendLeadsByEmail.
 * It first closes the fragment's shared progress dialog, then parses the reply as JSON. The
 * success alert appears only when the "status" field is the string "200"; any other status shows
 * the generic error alert.
 */
package com.melvovio.app.modules.leadtracking;

import com.melvovio.app.modules.attendee.lead.LeadManager;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

import org.json.JSONObject;

class LeadEmailCallback implements LeadManager.LeadRequestListener {
    final LeadTrackingFragment fragment;


    LeadEmailCallback(LeadTrackingFragment fragment) {
        this.fragment=fragment;
    }
    private void showErrorAlert() {
        AlertDialogs.showMessage(fragment.getActivity(), false, "", LocalizedText.getLocalized("general_alert_message_something_wrong"));
    }

    private void showSuccessAlert() {
        AlertDialogs.showMessage(fragment.getActivity(), false, "", LocalizedText.getLocalized("leadtracking_alert_message_email_has_been_sent"));
    }

    @Override
    public void onResult(String responseData) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();

        // A reply that is not JSON, or has no "status" field, throws inside this block and also
        // ends in the error alert.
        try {
            JSONObject jobj = new JSONObject(responseData);

            if (jobj.getString("status").equals("200")) {
                showSuccessAlert();
            } else {
                showErrorAlert();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorAlert();
        }
    }
}
