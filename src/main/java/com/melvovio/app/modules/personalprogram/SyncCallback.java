package com.melvovio.app.modules.personalprogram;

import com.melvovio.app.utils.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My agenda was brought up to date from the server: shows the tabs anew.
 */
class SyncCallback extends BaseRequest.RequestCallback {

    final PersonalProgramFragment fragment;

    SyncCallback(PersonalProgramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(JSONObject response) throws JSONException {
        super.onSuccess(response);
        if (fragment.isAdded() && fragment.pagerAdapter != null) {
            fragment.pagerAdapter.notifyDataSetChanged();
        }
    }
}
