package com.melvovio.app.utils;

import com.google.zxing.Result;

/**
 * Reads scanned codes.
 */
public class ScanUtils {

    /** The text a scanned code holds (badge code, vCard, mailto: link, ...). */
    public static String getCode(Result result) {
        return result == null ? null : result.getText();
    }
}
