/*
 * Shows a short toast with the "error" field of a JSON object, using the host's context.
 */
package com.melvovio.app.modules.web;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorToastRunnable implements Runnable {

    final ContextHost host;
    final JSONObject error;

    ErrorToastRunnable(ContextHost host, JSONObject error) {
        this.host = host;
        this.error = error;
    }

    @Override
    public void run() {
        // getString throws when the key is missing. In that case only the stack trace is printed
        // and no toast appears.
        try {
            Toast.makeText(this.host.context, this.error.getString("error"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
