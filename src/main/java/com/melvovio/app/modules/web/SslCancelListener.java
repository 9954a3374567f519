/*
 * Negative-button listener that cancels the held SslErrorHandler and then dismisses the dialog.
 * The cancel stops the WebView from loading the resource that raised the certificate error.
 */
package com.melvovio.app.modules.web;

import android.view.View;
import android.webkit.SslErrorHandler;

import com.melvovio.app.views.ConfirmDialog;

class SslCancelListener implements ConfirmDialog.INegativeButtonClickListener {

    final WebPageClient client;
    final SslErrorHandler handler;

    SslCancelListener(WebPageClient client, SslErrorHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onNegativeClick(View dialogView, ConfirmDialog dialog) {
        handler.cancel();
        dialog.dismiss();
    }

}
