/*
 * Handles the server reply for a push token and copies the token's disabled state into the local
 * pushtoken table.
 */
package com.melvovio.app.modules.settings;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.melvovio.app.utils.BaseRequest;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

class PushTokenRequestCallback
        extends BaseRequest.RequestCallback {

    final PushSwitchesFragment owner;

    PushTokenRequestCallback(final PushSwitchesFragment owner) {
        this.owner = owner;
    }

    @Override
    protected void onResponse(final JSONObject response) throws JSONException {
        // The base callback's handling runs before the token row is touched.
        super.onResponse(response);

        // Fetch token identifier
        if (response.has("id")) {
            String tokenId = response.getString("id");
            // Only a reply holding both id and isdisabled changes the table. An isdisabled of 1
            // stores enabled false, and any other integer stores true; for example, 0 gives
            // enabled true.
            if (response.has("isdisabled")) {
                boolean disabled = response.getInt("isdisabled") == 1;
                ContentValues cv = new ContentValues();
                cv.put("enabled", !disabled);
                // sqlEscapeString quotes and escapes the id before it is added to the where
                // clause.
                DatabaseHelper.update("pushtoken", cv, "id = " + DatabaseUtils.sqlEscapeString(tokenId));
            }
        }
    }

}
