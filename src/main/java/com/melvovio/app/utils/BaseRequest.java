/*
 * Runs one backend call as an AsyncTask. Parameters are collected with addParam and prepare, and
 * start shows the optional progress dialog and executes the task. The task's background step runs
 * beforeRequest, then the POST or GET through ApiClient, then afterRequest. The raw answer string
 * comes back to handleResult, which closes the dialog, parses the JSON and reports to the
 * callback. Subclasses tune the call through the protected fields and override the hooks or
 * isValidResponse.
 */
package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A call of one API method in the background. The backend answers {"status": 200, "data": {...}},
 * {"status": 304} when nothing changed since the timestamp sent, or {"status": ..., "error": "message"};
 * the callback gets the data, onNoChanges or the error message on the main thread.
 */
public class BaseRequest {

    public enum RequestMethod { GET, POST }

    protected Context context;
    protected String apiMethod;
    /**
     * POST unless a subclass changes it; only the POST path passes useCache on to ApiClient.
     */
    protected RequestMethod requestMethod = RequestMethod.POST;
    protected boolean useCache = false;
    protected boolean emptyResult = false;
    protected RequestAsyncTask asyncTask = new RequestAsyncTask();

    /**
     * Kept in insertion order and sent as they are; addParam accepts the same name twice, and only
     * prepare checks for a name first.
     */
    private final List<NameValuePair> params = new ArrayList<>();
    private RequestCallback callback;
    private ProgressDialog progressDialog;

    public BaseRequest(Context context, String apiMethod) {
        this.context = context;
        this.apiMethod = apiMethod;
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    private boolean hasParam(String name) {
        for (NameValuePair pair : params) {
            if (pair.getName().equals(name)) return true;
        }
        return false;
    }

    /** Adds the parameters every call carries: the app and the device. */
    public void prepare() {
        // A value the caller already added wins over the default.
        if (!hasParam("appid")) addParam("appid", AppConfig2.appId);
        // Without a context no device id can be read, so the parameter is left out.
        if (!hasParam("deviceid") && context != null) addParam("deviceid", DeviceIds.getDeviceId(context));
    }

    public BaseRequest setCallback(RequestCallback callback) {
        this.callback = callback;
        if (callback != null) {
            callback.setRequest(this);
        }
        return this;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void start() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        asyncTask.execute();
    }

    public void execute() {
        start();
    }

    public void send() {
        start();
    }

    /** Runs the request on the calling (background) thread. */
    public void download() {
        // Calls doInBackground directly, so this blocks, and handleResult, the dialog handling and
        // the callback run on this thread rather than the main thread.
        handleResult(asyncTask.doInBackground());
    }

    protected boolean isValidResponse(JSONObject result) {
        // optInt yields 0 when status is missing or not a number, so such an answer is not valid.
        return result.optInt("status") == 200;
    }

    /** Runs in the background before the call. */
    protected void beforeRequest() {
    }

    /** Runs in the background after the call. */
    protected void afterRequest() {
    }

    private void handleResult(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (callback == null) {
            return;
        }
        // A null or empty body is taken as no answer at all and reported as "No connection".
        if (StringUtils.isEmpty(result)) {
            callback.onFailure("No connection");
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (isValidResponse(json)) {
                JSONObject data = json.optJSONObject("data");
                // A success without a data object still reaches onResponse, with an empty object
                // instead of null.
                callback.onResponse(data != null ? data : new JSONObject());
            } else if (json.optInt("status") == 304) {
                callback.onNoChanges();
            } else {
                // Falls back to the whole body as the message when there is no error field.
                callback.onFailure(json.optString("error", result));
            }
        } catch (JSONException e) {
            // Catches both a body that is not JSON and a JSONException thrown inside onResponse or
            // onSuccess; either reaches onFailure.
            callback.onFailure(e.getMessage());
        }
    }

    public class RequestAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            beforeRequest();
            String result = performRequest();
            afterRequest();
            return result;
        }

        protected String performRequest() {
            if (requestMethod == RequestMethod.POST) {
                return ApiClient.post(apiMethod, getParams(), context, useCache);
            }
            return ApiClient.get(apiMethod, getParams(), context);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }

    public abstract static class RequestCallback {
        private BaseRequest request;

        public void setRequest(BaseRequest request) {
            this.request = request;
        }

        public BaseRequest getRequest() {
            return request;
        }

        /** The data of a successful answer. */
        protected void onResponse(JSONObject response) throws JSONException {
            onSuccess(response);
        }

        protected void onSuccess(JSONObject result) throws JSONException {
        }

        public void onFailure(String result) {
            AppConfig2.Dev.log("API", "Request failed: " + result);
        }

        protected void onNoChanges() {
        }
    }
}
