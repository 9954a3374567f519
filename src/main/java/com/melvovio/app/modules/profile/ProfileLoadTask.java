/*
 * Refreshes the signed-in registrant's profile from the server, then asks ProfileFragment to
 * redraw. The background step requests profile/get for the session's registrant id and the current
 * event. On a "200" status it saves the returned data object into JsonStore. onPostExecute then
 * calls populateProfile.
 */
package com.melvovio.app.modules.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs;
import com.melvovio.app.utils.JsonStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class ProfileLoadTask extends AsyncTask<Void, Void, Void> {

    final ProfileFragment owner;

    ProfileLoadTask(ProfileFragment fragment) {
        this.owner = fragment;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        Context context = owner.getContext();
        if(context != null) {
            DbRow profile = FormInputs.UserSession.getSession(context);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("registrantid", profile.getString("id")));
            params.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
            String json = ApiClient.request(
                    "profile/get", params, context
            );
            // A parse failure, a missing field or a non-200 reply is only printed, so the store
            // keeps its previous contents.
            try {
                JSONObject jsonObject = new JSONObject(json);
                String localJsonStatus = jsonObject.getString("status");
                if(localJsonStatus.equals("200")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JsonStore.save(data);
                } else {
                    jsonObject.getString("error");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // populateProfile runs even when nothing was saved or the context was null, so it must
        // work from whatever profile is already stored.
        owner.populateProfile();
    }
}
