/*
 * Writes a value into the page element whose id is the listener's field id, through a jQuery-style
 * call.
 */
package com.melvovio.app.modules.web;

import org.json.JSONObject;

class SetInputValueRunnable implements Runnable {

    final DateSetListener listener;
    final String value;

    SetInputValueRunnable(DateSetListener listener, String value) {
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void run() {
        // JSONObject.quote turns both strings into escaped literals, so quotes inside them cannot
        // end the script string.
        this.listener.jsInterface.fragment.runJavascript("$('#' + " + JSONObject.quote(this.listener.fieldId) + ").val(" + JSONObject.quote(value) + ");");
    }

}
