package com.melvovio.app.utils;

/** Callbacks of the PDF screens. */
public class PdfCallbacks {

    /** Told when a PDF could not be downloaded or shown. */
    public interface PdfLoadFinishedListener {
        void onPdfLoadFailed();
    }
}
