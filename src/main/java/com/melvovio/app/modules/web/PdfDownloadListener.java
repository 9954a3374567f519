/*
 * Handles WebView download requests. PDFs are saved and shown in the host fragment, and any other
 * type is handed to the system as an ACTION_VIEW intent.
 */
package com.melvovio.app.modules.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.OfflineStore;

class PdfDownloadListener implements DownloadListener {

    final BrowserFragment host;

    PdfDownloadListener(BrowserFragment host) {
        this.host = host;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Downloads are ignored while the host's ready field is null.
        if (host.ready == null) {
            return;
        }

        // This is a substring match, so any MIME type containing "pdf" takes the PDF path. The
        // external flag is set before the view intent is started.
        if (!mimetype.contains("pdf")) {
            OfflineStore.FingerprintLogin.setExternal(host.getContext(), true);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            host.startIntent(i);
            return;
        }

        AddressUtils.savePdf(host.getContext(), url);
        host.showPdf();
    }

}
