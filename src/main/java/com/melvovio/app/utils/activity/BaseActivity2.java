/*
 * Pairs a dialog-completion callback that receives a Bundle with method signatures for downloading
 * from a URL string and receiving activity results.
 */
package com.melvovio.app.utils.activity;

import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class BaseActivity2 {



    public interface DialogListener {
        void onDialogComplete(Bundle values);
    }



    public String download(String url) throws IOException {
        throw null;
    }




    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        throw null;
    }
}
