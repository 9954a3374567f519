/*
 * Uploads form submissions queued in the local formsubmission table as a background thread, one
 * row at a time. Rows that carry a leadcode go to the lead form endpoint and are deleted only on a
 * 200 status. Other rows go to submitForm and are deleted unless the reply signals an error. The
 * activity field is set only by the Activity constructor, so lead errors can be shown on the UI
 * thread only in that case.
 */
package com.melvovio.app.modules.web;

import android.app.Activity;
import android.content.Context;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ContextHost extends Thread{
	Context context;
    Activity activity;
    
    public ContextHost(Context context) {
    	this.context = context;
    }
    
    @Override
    public void run() {
    	super.run();
    	List<NameValuePair> l;
    	
    	List<DbRow> res = DatabaseHelper.queryAllRows("formsubmission");

    	for(DbRow r : res){
    		l = new ArrayList<NameValuePair>();
    		l.add(new BasicNameValuePair("appid", AppConfig.appId));
    		l.add(new BasicNameValuePair("formid", r.getString("formid")));
    		l.add(new BasicNameValuePair("deviceid", DeviceIds.getDeviceId(context)));
    		l.add(new BasicNameValuePair("fields", r.getString("json")));

			// The userid field is sent only while a session is logged in, so anonymous submissions
			// omit it.
			if (UserSession.isLoggedIn(context)) {
				l.add(new BasicNameValuePair("userid", UserSession.getUserId(context)));
			}

    		// Rows without a leadcode fall back to empty and take the plain submitForm path below.
    		String leadcode = r.getStringOrDefault("leadcode","");

    		// call lead form webservice
    		if(!leadcode.equals("")){
    			l.add(new BasicNameValuePair("leadcode", leadcode));

                String serverResponse = ApiClient.post("leadform/submit", l, context);

                try {
                    JSONObject data = new JSONObject(serverResponse);
                    // Only a 200 status removes the row; any other status leaves it queued for a
                    // later run.
                    if (data.getString("status").equals("200")) {
                        // form submitted.
                        DatabaseHelper.deleteRows("formsubmission", "id", r.getString("id"));
                        Tracker.trackEvent("submittedform", "form", r.getString("id"));
                    } else {
                        // something went wrong
                        if(activity!=null) {
                            try{
                                activity.runOnUiThread(new ErrorToastRunnable(this, data));
                            }catch(Exception e){

                            }
                        }
                    }
                } catch (Exception ex) {
                    // A reply that is not JSON or has no status is only logged, and the row stays
                    // queued.
                    ex.printStackTrace();
                }
    			
                // Skips the submitForm path, so a lead row never reaches both endpoints and a lead
                // failure never stops the remaining rows.
                continue;
    		}

    		String serverResponse = ApiClient.post("submitForm", l, context);

    		if (serverResponse.trim().startsWith("ERROR") || serverResponse.equals("")) {
    			// An ERROR or empty reply ends the whole pass, leaving this row and every later
    			// row in the table.
    			break;
            }
    		
    		DatabaseHelper.deleteRows("formsubmission", "id", r.getString("id"));
    	}
    }
    
    /**
     * Only this constructor sets activity, which enables the error toast for failed lead
     * submissions.
     */
    public ContextHost(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }
}
