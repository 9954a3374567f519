/*
 * Handles the positive button of a dialog raised on an SSL error by telling the WebView's error
 * handler to continue the load.
 */
package com.melvovio.app.modules.web;

import android.view.View;
import android.webkit.SslErrorHandler;

import com.melvovio.app.views.ConfirmDialog;

class SslProceedListener implements ConfirmDialog.IPositiveButtonClickListener {

    final WebPageClient webPageClient;
    final SslErrorHandler handler;

    SslProceedListener(final WebPageClient webPageClient, final SslErrorHandler handler) {
        this.webPageClient = webPageClient;
        this.handler = handler;
    }

    @Override
    public void onPositiveClick(final View view, final ConfirmDialog confirmDialog) {
        // The handler is resumed before the dialog is dismissed.
        handler.proceed();
        confirmDialog.dismiss();
    }

}
