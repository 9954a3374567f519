package com.melvovio.app.modules.notifications;

import com.melvovio.app.utils.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

class MeetingResponseCallback extends BaseRequest.RequestCallback {
    final MeetingsFragment fragment;
    MeetingResponseCallback(MeetingsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    protected void onSuccess(JSONObject response) throws JSONException {
        super.onSuccess(response);
        fragment.handleResponse(response);
    }
}
