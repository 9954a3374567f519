/*
 * On any message, hides the client fragment's progress dialog if it is showing, then navigates
 * using the client's stored navigation object.
 */
package com.melvovio.app.modules.web;

import android.os.Handler;
import android.os.Message;

import com.melvovio.app.utils.Navigator;

class DismissAndNavigateHandler extends Handler {

    final WebPageClient client;

    DismissAndNavigateHandler(WebPageClient client) {
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        // The null and isShowing checks skip a dialog that was never created or is already closed.
        if (this.client.fragment.progressDialog != null && this.client.fragment.progressDialog.isShowing()) {
            this.client.fragment.progressDialog.dismiss();
        }

        Navigator.navigate(this.client.activity, this.client.navigationObject.type, this.client.navigationObject.path, this.client.navigationObject.extra);
    }
}
