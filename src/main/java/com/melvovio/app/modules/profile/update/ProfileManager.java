/*
 * Handles profile-related server calls for the current event. enablePush and disablePush look up
 * the stored push token row for the event and post it with app, device and event ids. On status
 * 200 they record the new push state through PushUtil. They block the calling thread until the
 * response arrives and return whether it succeeded. updateProfile starts an UpdateThread that
 * writes the edited fields to the local registrant row, uploads them as a multipart form with an
 * optional picture, and hands the outcome to a listener on the activity's UI thread.
 * updateMetavalues posts meta values from its own thread without a callback.
 */
package com.melvovio.app.modules.profile.update;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.pubnub.api.PubNub;
import com.pubnub.api.enums.PNPushType;
import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UrlBuilder;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager {

    /**
     * Receives the outcome of updateProfile, and both methods are called on the activity's UI
     * thread.
     */
    public interface ProfileRequestListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Returns true only when the token row exists, the server answers with status 200 and the
     * enabled flag is stored. An empty response, another status or unparseable JSON returns false.
     */
    public static boolean enablePush(){
        // Only the first push token row stored for the current event is used, and a row without an
        // id is treated as missing.
        DbRow pushToken = DatabaseHelper.findFirst("pushtoken", "eventid", Event.getCurrent().getId());

        if (!pushToken.has("id")) {
            AppConfig2.Dev.log("Profile", "Enable push failed : Push Token not found");
            return false;
        }

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("id", pushToken.get("id")));
        postParams.add(new BasicNameValuePair("appid", AppConfig2.appId));
        // The device id and request context come from the application context, so no activity is
        // needed here.
        postParams.add(new BasicNameValuePair("deviceid", DeviceIds.getDeviceId(TCApplication.getInstance().getApplicationContext())));
        postParams.add(new BasicNameValuePair("eventid", Event.getCurrent().getId()));
        postParams.add(new BasicNameValuePair("os", "android"));
        String resp = ApiClient.post("push/enable", postParams,TCApplication.getInstance().getApplicationContext());
        AppConfig2.Dev.log("Profile", "Enable push response : " + resp);
        if (StringUtils.isEmpty(resp)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(resp);
            // optString gives an empty string for a missing status, so that case falls through to
            // false instead of throwing.
            if (json.optString("status").equals("200")) {
                PushUtil.setPushEnabled(Event.getCurrent().getId(), true);
                AppConfig2.Dev.log("Profile", "Enable push Success");
                return true;
            }
        } catch (JSONException e) {
            AppConfig2.Dev.log("Profile", "Error while performing enable push : " + e.getMessage());
        }
        return false;
    }


    /**
     * Returns at once, because the work runs on a new UpdateThread and its result arrives through
     * listener. The activity must stay usable, since the thread reads the session from it and
     * posts results back to it.
     */
    public static void updateProfile(
        ProfileRequestListener listener,
        Activity activity,
        String registrantId,
        String extraText,
        String firstName,
        String name,
        String company,
        String jobFunction,
        String email,
        String phoneNumber,
        String description,
        String country,
        String imageUrl,
        File picture
    ) {
        UpdateThread updateThread = new UpdateThread(listener, activity, registrantId, extraText, firstName, name, company, jobFunction, email, phoneNumber, description, country, imageUrl, picture);
        updateThread.start();
    }

    /**
     * Sends the same request as enablePush, but to push/disable, taking the device id and request
     * context from the given activity. On success it also clears the device's PubNub push
     * registrations when the activity is a TCActivity and a PubNub client exists.
     */
    public static boolean disablePush(Activity activity){

        DbRow pushToken = DatabaseHelper.findFirst("pushtoken", "eventid", Event.getCurrent().getId());

        if (!pushToken.has("id")) {
            AppConfig2.Dev.log("Profile", "Disable push failed : Push Token not found");
            return false;
        }

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("id", pushToken.get("id")));
        postParams.add(new BasicNameValuePair("appid", AppConfig2.appId));
        postParams.add(new BasicNameValuePair("eventid", Event.getCurrent().getId()));
        postParams.add(new BasicNameValuePair("deviceid", DeviceIds.getDeviceId(activity)));
        postParams.add(new BasicNameValuePair("os", "android"));
        String resp = ApiClient.post("push/disable", postParams, activity);

        AppConfig2.Dev.log("Profile", "Disable push response : " + resp);
        try {
            if (StringUtils.isEmpty(resp)) {
                return false;
            }
            JSONObject json = new JSONObject(resp);
            if (json.optString("status").equals("200")) {
                PushUtil.setPushEnabled(Event.getCurrent().getId(), false);
                AppConfig2.Dev.log("Profile", "Disable push Success");
                if (Event.getCurrent().getId() != null) {
                    if (activity instanceof TCActivity) {
                        PubNub pubnub = TCApplication.getPubNub();
                        if (pubnub != null) {
                            // The subscribed channel list is read before the removal calls so the
                            // second call can name those channels explicitly.
                            List<String> channels = pubnub.getSubscribedChannels();
                            String deviceId = PushUtil.getPushToken(activity);
                            // Two async requests go out: one removes every channel for the token
                            // and one removes the subscribed channels. Neither is awaited, so true
                            // is returned before they finish.
                            pubnub.removeAllPushNotificationsFromDeviceWithPushToken()
                                .deviceId(deviceId)
                                .pushType(PNPushType.GCM)
                                .async(new RemoveAllChannelsCallback());

                            pubnub.removePushNotificationsFromChannels()
                                .deviceId(deviceId)
                                .channels(channels)
                                .pushType(PNPushType.GCM)
                                .async(new RemoveChannelCallback());
                        }
                    } else {
                        AppConfig2.Dev.log("FRD_LOGOUT", "Logout called, activity not TCActivity so no unsub for PubNub");
                    }

                }
                return true;
            }
        } catch (JSONException e) {
            AppConfig2.Dev.log("Profile", "Error while performing disable push : " + e.getMessage());
        }
        return  false;
    }

    /**
     * Starts a background thread and returns at once, and no success or failure is reported back.
     */
    public static void updateMetavalues(Context context, JSONArray metaValues) {
        UpdateMetavaluesThread updateMetaValuesThread = new UpdateMetavaluesThread(context, metaValues);
        updateMetaValuesThread.start();
    }

    /**
     * Posts the session's user id and the serialized meta value array to updateMetavalues.
     */
    private static class UpdateMetavaluesThread extends Thread {

        private Context context;
        private JSONArray array;

        public UpdateMetavaluesThread(Context context, JSONArray array) {
            this.context = context;
            this.array = array;
        }

        @Override
        public void run() {
            super.run();
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            String userId = UserSession.getUserId(context);
            postParams.add(new BasicNameValuePair("userid", userId));
            postParams.add(new BasicNameValuePair("metavalues", array.toString()));

            // Prefixing with an empty string turns a null response into the text 'null'.
            String resp = "" + ApiClient.post("updateMetavalues", postParams, context);
        }

    }

    /**
     * Carries every profile field into the background upload. listener is package-visible so the
     * result runnables can call it.
     */
    static class UpdateThread extends Thread {

        private Activity activity;
        private String registrantId;
        private String extraText;
        private String firstName;
        private String name;
        private String company;
        private String jobFunction;
        private String email;
        private String phoneNumber;
        private String description;
        private String country;
        private String imageUrl;
        private File picture;
        ProfileRequestListener listener;

        public UpdateThread(
            ProfileRequestListener listener,
            Activity activity,
            String registrantId,
            String extraText,
            String firstName,
            String name,
            String company,
            String jobFunction,
            String email,
            String phoneNumber,
            String description,
            String country,
            String imageUrl,
            File picture
        ) {
            this.listener = listener;
            this.activity = activity;
            this.registrantId = registrantId;
            this.extraText = extraText;
            this.firstName = firstName;
            this.name = name;
            this.company = company;
            this.jobFunction = jobFunction;
            this.email = email;
            this.phoneNumber = phoneNumber;
            this.description = description;
            this.country = country;
            this.imageUrl = imageUrl;
            this.picture = picture;
        }


        public void run() {
            super.run();

            try {
                // The local registrant row is updated before the upload, so the device keeps the
                // new values even if the server rejects them. With id a'b the filter becomes id =
                // 'a''b'.
                ContentValues values = new ContentValues();
                values.put("firstname", firstName);
                values.put("name", name);
                values.put("company", company);
                values.put("function", jobFunction);
                values.put("email", email);
                values.put("phonenr", phoneNumber);
                values.put("description", description);
                values.put("country", country);
                values.put("imageurl", imageUrl);
                // quotes are doubled so the id stays inside the SQL literal
                DatabaseHelper.updateWhere("registrant", values, "id = \'" + String.valueOf(registrantId).replace("'", "''") + "'");

                Charset reqEncoding = Charset.forName("UTF-8");

                // A null boundary lets the library generate one. UTF-8 is set as the entity
                // charset and again for each text part.
                MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8")
                );

                reqEntity.addPart("registrantid", new StringBody(registrantId,   reqEncoding));
                // The event id is read from the current event at upload time rather than passed in
                // by the caller.
                reqEntity.addPart("eventid",      new StringBody(Event.getCurrent().getId(),     reqEncoding));
                reqEntity.addPart("firstname",    new StringBody(firstName,       reqEncoding));
                reqEntity.addPart("name",         new StringBody(name,            reqEncoding));
                reqEntity.addPart("company",      new StringBody(company,         reqEncoding));
                reqEntity.addPart("function",     new StringBody(jobFunction,     reqEncoding));
                reqEntity.addPart("email",        new StringBody(email,           reqEncoding));
                reqEntity.addPart("phonenr",      new StringBody(phoneNumber,     reqEncoding));
                reqEntity.addPart("description",  new StringBody(description,     reqEncoding));
                reqEntity.addPart("country",      new StringBody(country,         reqEncoding));
                reqEntity.addPart("imageurl",     new StringBody(imageUrl,        reqEncoding));

                String userId = UserSession.getUserId(activity);
                if (userId != null) {
                    reqEntity.addPart("userid", new StringBody(userId, reqEncoding));
                }

                // Extra session parameters are appended as further text parts under their own
                // names.
                List<BasicNameValuePair> userSession = UserSession.getExtraParams(activity);

                for(BasicNameValuePair bnw : userSession) {
                    reqEntity.addPart(bnw.getName(), new StringBody(bnw.getValue(), reqEncoding));
                }

                // The picture is attached only if the file exists on disk. Otherwise the form
                // carries only text, and the imageurl part is still sent.
                if (picture.exists()) {
                    reqEntity.addPart("profilepicture", new FileBody(picture));
                }

                // Asks the server for a plain-text reply, which is then parsed as JSON.
                Map<String, String> reqHeaders = new HashMap<String, String>(1);
                    reqHeaders.put("Accept", "text/plain");

                String url = UrlBuilder.build("profile/update");
                String resp = ApiClient.upload(url, reqEntity, reqHeaders);

                // An empty reply goes to EmptyResponseRunnable, status 200 with data 'ok' goes to
                // UpdateSuccessRunnable, and any other JSON goes to ServerErrorRunnable. Each runs
                // on the activity's UI thread.
                if (StringUtils.isEmpty(resp)) {
                    activity.runOnUiThread(new EmptyResponseRunnable(this));
                } else {
                    JSONObject json = new JSONObject(resp);

                    // Both checks use optString with empty defaults, so a reply missing either key
                    // is a server error rather than an exception. For example, status 200 with
                    // data 'saved' still counts as a failure.
                    if ("200".equals(json.optString("status", "")) && "ok".equals(json.optString("data", ""))) {
                        activity.runOnUiThread(new UpdateSuccessRunnable(this));
                    } else {
                        activity.runOnUiThread(new ServerErrorRunnable(this));
                    }
                }
            } catch(Exception e) {
                // Exceptions from the local update, building the form, the upload or JSON parsing
                // all end here and report failure on the UI thread.
                e.printStackTrace();
                activity.runOnUiThread(new UpdateExceptionRunnable(this));
            }
        }

    }

}
