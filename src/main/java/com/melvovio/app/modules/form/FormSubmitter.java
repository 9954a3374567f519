/*
 * Sends form answers to the "form/submit" API, caches form definitions fetched from "form/get" in
 * local tables, and keeps per-event sticky field values in SharedPreferences. Answers that could
 * not be sent sit in the "formsubmissionV1" table with submitted "0"; startSubmission runs
 * submitPendingForms as a background task that re-sends them and flips each accepted row to "1".
 * getFormByLauncher and getFormByLinkedObject first check that table for an earlier submission,
 * then try to refresh the cached definition from the server and fall back to the cached rows when
 * the fetch yields nothing. storeFormSubmission writes the rows these lookups and getPendingCount
 * read.
 */
package com.melvovio.app.modules.form;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.AppConfig2.Dev;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.app.utils.FormInputs.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormSubmitter implements BackgroundTaskUtil.IBackgroundTask {

	private final String stickyPrefix = "stickyvalue_";
	private final String taskName = "TASK_FORM_SUBMISSION";

	public FormSubmitter() {
	}

	/**
	 * One preferences file per app id and current event id, so sticky values and clearPreferences
	 * apply only to the event current at call time.
	 */
	private static SharedPreferences getFormPreferences(Context context) {
		return context.getSharedPreferences("Form_"
				+ AppConfig2.appId + "_" + Event.getCurrent().getId(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Covers pending rows of every event, not just the current one, unlike getPendingCount.
	 */
	private void submitPendingForms(Context c) {

		List<DbRow> dataList = DatabaseHelper.queryWhereEquals(
				"formsubmissionV1", "submitted", "0");

		if (dataList == null || dataList.isEmpty()) {
			Dev.log("Form", "No pending submission found");
			return;
		}

		for (DbRow data : dataList) {

			String eventId = data.get("eventid");
			String deviceId = data.get("deviceId");
			String formId = data.get("formid");
			String anonymous = data.get("anonymous");
			JSONArray formFields = null;
			try {
				// A row whose formData is not valid JSON is logged and skipped by the continue
				// below, so it stays pending and is retried on the next run.
				formFields = new JSONArray(data.get("formData"));
				int len = formFields.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						try {
							JSONObject json = formFields.optJSONObject(i);
							// Entries flagged KEY_FORM_ENCODE_FIELD_VALUE have their value
							// replaced by ImageLoader.encode of it and lose the flag; a flagged
							// entry with an empty value keeps its flag and is still sent, unlike
							// in submitFormWithFields.
							if (json != null
									&& json.optBoolean(
											"KEY_FORM_ENCODE_FIELD_VALUE",
											false)) {
								String value = json.optString("value", "");
								if (!StringUtils.isEmpty(value)) {
									json.put("value",
											ImageLoader.encode(value));
									json.remove("KEY_FORM_ENCODE_FIELD_VALUE");
								}
							}
						} catch (JSONException e) {
							Dev.log("Form",
									"Error while adding form data : "
											+ e.getMessage());
						}
					}
				}
			} catch (Exception e1) {
				Dev.log("Form",
						"Error while getting pending submission : "
								+ e1.getMessage());
				continue;
			}
			String linkedObjectId = data.get("linkedObjectId");
			String launcherId = data.get("launcherid");

			Object result = sendFormSubmission(c, eventId, formId, formFields,
					deviceId, launcherId, linkedObjectId, anonymous);

			// sendFormSubmission returns a JSONObject both on status 200 and on the "Multiple
			// submission not allowed." 400, so either case marks the row submitted; null (offline,
			// no response, other errors) leaves it at "0".
			if (result != null && result instanceof JSONObject) {

				Analytics.instance.trackEvent("submittedform", "form", formId);

				String[] args = { data.get("id") };
				ContentValues values = new ContentValues();
				values.put("submitted", "1");
				DatabaseHelper.updateWhereArgs("formsubmissionV1", values,
						"id=?", args);
			}
		}
	}

	/**
	 * linkedObjectId is stored on the form row so getFormByLinkedObject can find it by that
	 * column; calls from the launcher path pass "".
	 */
	private void saveForm(JSONObject obj, String launcherId, String linkedObjId) {
		try {
			obj.put("linkedObjectId", linkedObjId);
		} catch (JSONException e) {
		}
		JsonStore.save("forms", obj);
	}

	/**
	 * The first time a formfieldid appears in the array, all cached options with that id are
	 * deleted; the list remembers cleared ids so later siblings in the same array are not wiped.
	 * Example: two options with formfieldid "5" give one delete, then two saves.
	 */
	private void saveFormFieldOptions(JSONArray arr) {
		if (arr == null)
			return;
		ArrayList<String> list = new ArrayList<String>();
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = arr.optJSONObject(i);
			if (obj != null) {
				String value = obj.optString("formfieldid");
				if (!list.contains(value)) {
					DatabaseHelper.deleteWhere("formfieldoptions",
							"formfieldid=?", new String[] { value });
					list.add(value);
				}
				JsonStore.save("formfieldoptions", obj);
			}
		}
	}

	/**
	 * Same replace-per-group scheme as saveFormFieldOptions, grouped by formid, and sortorder is
	 * copied to order_value before each save.
	 */
	private void saveFormScreens(JSONArray arr) {
		if (arr == null)
			return;
		ArrayList<String> list = new ArrayList<String>();
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = arr.optJSONObject(i);
			if (obj != null) {
				String value = obj.optString("formid");
				if (!list.contains(value)) {
					DatabaseHelper.deleteWhere("formscreens",
							"formid=?", new String[] { value });
					list.add(value);
				}
				try {
					obj.put("order_value", obj.optString("sortorder"));
				} catch (JSONException e) {
					Dev.log("Form", "Error while parsing form screen data");
				}
				JsonStore.save("formscreens", obj);
			}
		}
	}

	/**
	 * Replaces cached fields per formscreenid, and copies sortorder to order_value before each
	 * save.
	 */
	private void saveFormFields(JSONArray arr) {
		if (arr == null)
			return;
		ArrayList<String> list = new ArrayList<String>();
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = arr.optJSONObject(i);
			if (obj != null) {
				String value = obj.optString("formscreenid");
				if (!list.contains(value)) {
					DatabaseHelper.deleteWhere("formfields",
							"formscreenid=?", new String[] { value });
					list.add(value);
				}
				try {
					obj.put("order_value", obj.optString("sortorder"));
				} catch (JSONException e) {
					Dev.log("Form", "Error while parsing form field data");
				}
				JsonStore.save("formfields", obj);
			}
		}
	}

	public void startSubmission(Context context) {
		// The task name acts as a lock, so a second call while a run is active does nothing rather
		// than re-sending the same pending rows twice.
		if (BackgroundTaskUtil.isRunning(taskName)) {
			Dev.log("Form", "Form submission is already in progress");
			return;
		}
		// The application context is the task data that doInBackground checks for before running
		// submitPendingForms.
		BackgroundTaskUtil.start(this, taskName, context.getApplicationContext());
	}

	public void clearPreferences(Context context) {
		getFormPreferences(context).edit().clear().commit();
	}

	/**
	 * Returns null for an empty form id or no field data; otherwise it returns whatever
	 * sendFormSubmission returns.
	 */
	public Object submitFormWithFields(Context context, String formId,
			HashMap<Integer, JSONArray> fieldDataArr, String launcherId,
			String linkedObjId, String anonymous) {
		if (StringUtils.isEmpty(formId))
			return null;
		if (fieldDataArr == null || fieldDataArr.isEmpty())
			return null;

		JSONArray json = new JSONArray();
		Iterator<Integer> iterKeys = fieldDataArr.keySet().iterator();

		// The map's arrays are merged into one flat array in HashMap key order, which is not
		// guaranteed to follow the integer keys.
		while (iterKeys.hasNext()) {
			JSONArray arr = fieldDataArr.get(iterKeys.next());
			if (arr != null) {
				int len = arr.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						try {
							JSONObject jObj = arr.getJSONObject(i);
							if (jObj.optBoolean("KEY_FORM_ENCODE_FIELD_VALUE",
									false)) {
								String value = jObj.optString("value", "");
								// A flagged entry with an empty value is left out of the request
								// entirely, because continue skips json.put.
								if (StringUtils.isEmpty(value))
									continue;
								jObj.put("value", ImageLoader.encode(value));
								jObj.remove("KEY_FORM_ENCODE_FIELD_VALUE");
							}
							json.put(jObj);
						} catch (JSONException e) {
							Dev.log("Form",
									"Error while adding form data : "
											+ e.getMessage());
						}
					}
				}
			}
		}

		String eventId = Event.getCurrent().getId();
		String deviceId = DeviceIds.getDeviceId(context);
		return sendFormSubmission(context, eventId, formId, json, deviceId,
				launcherId, linkedObjId, anonymous);
	}

	/**
	 * Returns the cached form row after an optional refresh, with KEY_ALREADY_SUBMITTED set to "1"
	 * when single-submission rules find an earlier entry; returns null only when a fetched
	 * response fails to parse.
	 */
	public DbRow getFormByLauncher(Context context, String launcherId) {

		if (StringUtils.isEmpty(launcherId))
			return null;

		boolean alreadySubmitted = false;

		DbRow formData = DatabaseHelper.queryFirstMatching(
				"forms", "launcherid=?",
				new String[] { launcherId });
		if (formData.has("id")) {
			String multiLine = formData.getOrDefault(
					"allowmutliplesubmissions", "no");
			// Any value other than exactly "yes", including a missing column, means only one
			// submission is allowed.
			if (!(multiLine.equals("yes"))) {
				String registrantId = UserSession.getRegistrantId(context);
				String[] args = null;
				String query = "";
				// An anonymous user matches only rows stored without registrantid, which
				// storeFormSubmission omits when the registrant id is empty.
				if (StringUtils.isEmpty(registrantId)) {
					args = new String[] { Event.getCurrent().getId(),
							launcherId };
					query = "eventid=? AND launcherid=? AND registrantid IS NULL";
				} else {
					args = new String[] { Event.getCurrent().getId(),
							launcherId, registrantId };
					query = "eventid=? AND launcherid=? AND registrantid=?";
				}
				DbRow dbRow = DatabaseHelper.queryFirstMatching(
						"formsubmissionV1", query, args);
				if (dbRow.has("formid"))
					alreadySubmitted = true;
			}
		}

		BasicNameValuePair requestParams = new BasicNameValuePair("launcherid",
				launcherId);
		JSONObject dataJson = fetchFormDetails(context, requestParams);
		// A null result covers no network, an empty response and any non-200 status; the cached
		// row is returned so the form still opens offline.
		if (dataJson == null) {
			DbRow dbRow = DatabaseHelper.findFirst(
					"forms", "launcherid", launcherId);
			if (alreadySubmitted)
				dbRow.values.put("KEY_ALREADY_SUBMITTED", "1");
			return dbRow;
		}

		if (parseFormResponse(dataJson, launcherId, "")) {

			DbRow dbRow = DatabaseHelper.findFirst(
					"forms", "launcherid", launcherId);
			if (alreadySubmitted)
				dbRow.values.put("KEY_ALREADY_SUBMITTED", "1");
			return dbRow;
		}

		return null;
	}

	/**
	 * Unlike getFormByLauncher, an earlier submission returns a bare row holding only
	 * KEY_ALREADY_SUBMITTED and skips the network fetch.
	 */
	public DbRow getFormByLinkedObject(Context context, String linkedObjId) {

		if (StringUtils.isEmpty(linkedObjId))
			return null;

		DbRow formData = DatabaseHelper.queryFirstMatching(
				"forms", "linkedObjectId=?",
				new String[] { linkedObjId });
		// If no form was saved under this linked object yet, the linkedobject table's
		// destinationitemid is used as the form id.
		if (formData == null || !formData.has("id")) {
			DbRow linkObjData = DatabaseHelper.findFirst(
					"linkedobject", "id", linkedObjId);
			String formId = linkObjData.get("destinationitemid");
			formData = DatabaseHelper.findFirst(
					"forms", "id", formId);
		}

		if (formData.has("id")) {
			String multiLine = formData.getOrDefault(
					"allowmutliplesubmissions", "no");
			if (!(multiLine.equals("yes"))) {
				String registrantId = UserSession.getRegistrantId(context);
				String[] args = null;
				String query = "";
				if (StringUtils.isEmpty(registrantId)) {
					args = new String[] { Event.getCurrent().getId(),
							linkedObjId };
					query = "eventid=? AND linkedObjectId=? AND registrantid IS NULL";
				} else {
					args = new String[] { Event.getCurrent().getId(),
							linkedObjId, registrantId };
					query = "eventid=? AND linkedObjectId=? AND registrantid=?";
				}
				DbRow dbRow = DatabaseHelper.queryFirstMatching(
						"formsubmissionV1", query, args);
				if (dbRow.has("formid")) {
					DbRow dRow = new DbRow();
					dRow.values.put("KEY_ALREADY_SUBMITTED", "1");
					return dRow;
				}
			}
		}

		BasicNameValuePair requestParams = new BasicNameValuePair(
				"linkedobjectid", linkedObjId);
		JSONObject dataJson = fetchFormDetails(context, requestParams);
		if (dataJson == null) {
			DbRow dbRow = DatabaseHelper.findFirst(
					"forms", "linkedObjectId", linkedObjId);
			if (dbRow == null || !dbRow.has("id")) {
				DbRow linkObjData = DatabaseHelper.findFirst(
						"linkedobject", "id", linkedObjId);
				String formId = linkObjData.get("destinationitemid");
				dbRow = DatabaseHelper.findFirst(
						"forms", "id", formId);
			}
			return dbRow;
		}

		// The form is looked up again by linkedObjectId because saveForm has just stamped it with
		// linkedObjId.
		if (parseFormResponse(dataJson, "", linkedObjId)) {
			DbRow dbRow = DatabaseHelper.findFirst(
					"forms", "linkedObjectId", linkedObjId);
			return dbRow;
		}

		return null;
	}

	/**
	 * Returns "" when no value was saved for this field in the current event.
	 */
	public String getStickyValue(Context context, String fieldColumnId) {
		SharedPreferences preferences = getFormPreferences(context);
		return preferences.getString(stickyPrefix + fieldColumnId, "");
	}

	@Override
	public Object doInBackground(String taskName, Object data) {
		// Only a Context payload triggers work; the result is always null, so onTaskResult
		// receives nothing useful.
		if (data instanceof Context) {
			submitPendingForms((Context) data);
		}
		return null;
	}

	@Override
	public void onTaskResult(String taskName, Object result) {
	}

	@Override
	public void onTaskStarted(String taskName) {
	}

	@Override
	public void onTaskProgress(String taskName, Object update) {
	}

	@Override
	public Context getTaskContext() {
		return null;
	}

	/**
	 * Returns 0 when there is no current event id, so no query runs.
	 */
	public int getPendingCount() {
		if (StringUtils.isEmpty(Event.getCurrent().getId())) {
			return 0;
		}
		String[] args = new String[] { "0", Event.getCurrent().getId() };
		List<DbRow> dataList = DatabaseHelper.queryAllMatching(
				"formsubmissionV1", "submitted=? AND eventid=?", args);
		return dataList.size();
	}

	private Object sendFormSubmission(Context context, String eventId,
			String formId, JSONArray jsonArr, String deviceId,
			String launcherId, String linkedObjId, String anonymous) {

		List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
		reqParams.add(new BasicNameValuePair("eventid", eventId));
		reqParams.add(new BasicNameValuePair("deviceid", deviceId));
		reqParams.add(new BasicNameValuePair("formid", formId));
		// All field entries travel as one JSON string parameter named "fields".
		reqParams.add(new BasicNameValuePair("fields", jsonArr.toString()));
		reqParams.add(new ParcelableNameValuePair("lang", DeviceIds
				.getLanguage(context, Event.getCurrent().getId())));
		// linkedobjectid is sent only when present; anonymous is always sent, even if null.
		if (!StringUtils.isEmpty(linkedObjId)) {
			BasicNameValuePair linkedIdParam = new BasicNameValuePair(
					"linkedobjectid", linkedObjId);
			reqParams.add(linkedIdParam);
		}
		BasicNameValuePair anonymousParam = new BasicNameValuePair("anonymous",
				anonymous);
		reqParams.add(anonymousParam);

		String response = null;
		// Offline, response stays null, so the method returns null without throwing and the caller
		// treats the form as not sent.
		if (NetworkUtils.isNetworkAvailable(context)) {
			response = ApiClient.request("form/submit", reqParams,
					context);
		}
		Dev.log("Form", "Submit form response : " + response);

		try {

			if (StringUtils.isEmpty(response))
				return null;

			JSONObject mainJson = new JSONObject(response);
			String status = mainJson.optString("status", "");
			if (status.equals("200")) {

				String submitId = mainJson.optString("data");
				JSONObject jsonObj = new JSONObject();
				// A non-empty submit id causes a new local row with submitted "1" to be recorded,
				// which the single-submission checks later find; the field data itself is not
				// stored here.
				if (!StringUtils.isEmpty(submitId)) {
					storeFormSubmission(context, formId, null, launcherId,
							linkedObjId, submitId, "1", anonymous);
				}
				jsonObj.put("status", "1");
				return jsonObj;
			} else if (status.equals("400")
					&& "Multiple submission not allowed.".equals(mainJson
							.optString("error", ""))) {
				// The server's refusal is recorded locally with an empty submit id, so later
				// lookups report the form as already submitted.
				storeFormSubmission(context, formId, null, launcherId,
						linkedObjId, "", "1", anonymous);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("status", "0");
				jsonObj.put("error", "Already Submitted");
				return jsonObj;
			}

		} catch (Exception e) {
			Dev.log("Form",
					"Error while submitting form : " + e.getMessage());
		}

		return null;
	}

	private JSONObject fetchFormDetails(Context context,
			BasicNameValuePair requestParams) {

		List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
		reqParams.add(requestParams);
		reqParams.add(new BasicNameValuePair("eventid", Event.getCurrent()
				.getId()));
		reqParams.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(
				context, Event.getCurrent().getId())));
		reqParams.add(new ParcelableNameValuePair("lang", DeviceIds
				.getLanguage(context, Event.getCurrent().getId())));

		String response = null;
		if (NetworkUtils.isNetworkAvailable(context))
			response = ApiClient.request("form/get", reqParams,
					context);
		Dev.log("Form", "Get form response : " + response);

		try {

			if (StringUtils.isEmpty(response))
				return null;

			JSONObject mainJson = new JSONObject(response);
			String status = mainJson.optString("status", "");
			// Only status "200" yields the nested "data" object; any other status, a missing key
			// or a parse error yields null.
			if (!status.equals("200"))
				return null;
			return mainJson.optJSONObject("data");
		} catch (Exception e) {
			Dev.log("Form", "Error while getting form details : "
					+ e.getMessage());
			return null;
		}

	}

	/**
	 * Saves form, screens, fields, then options in that order; an exception midway leaves the
	 * earlier tables already replaced and returns false. A missing "form" object makes saveForm
	 * throw, which is caught here and returns false.
	 */
	private boolean parseFormResponse(JSONObject data, String launcherId,
			String linkedObjId) {

		try {

			JSONObject formJson = data.optJSONObject("form");
			saveForm(formJson, launcherId, linkedObjId);
			JSONArray formScreensArr = data.optJSONArray("formscreens");
			saveFormScreens(formScreensArr);
			JSONArray formCategoriesArr = data.optJSONArray("formfields");
			saveFormFields(formCategoriesArr);
			JSONArray formFieldOptionsArr = data
					.optJSONArray("formfieldoptions");
			saveFormFieldOptions(formFieldOptionsArr);
			return true;
		} catch (Exception e) {
			Dev.log("Form", "Error while parsing form response : "
					+ e.getMessage());
		}
		return false;
	}

	public void storeFormSubmission(Context context, final String formId,
			HashMap<Integer, JSONArray> fieldDataArr, String launcherId,
			String linkedObjId, String submitId, String submittedVal,
			String anonymous) {

		ContentValues dataObj = new ContentValues();
		// The id is formId plus the current millisecond time, so two stores of the same form get
		// distinct rows unless they land in the same millisecond, when the existing row is
		// updated.
		dataObj.put("id", formId + "_" + System.currentTimeMillis());
		dataObj.put("eventid", Event.getCurrent().getId());
		dataObj.put("deviceId", DeviceIds.getDeviceId(context));
		dataObj.put("formid", formId);
		dataObj.put("submitted", submittedVal);
		dataObj.put("anonymous", anonymous);
		// Field arrays are flattened as given, with no encoding of flagged values;
		// submitPendingForms encodes them later when it sends the row.
		if (fieldDataArr != null && !fieldDataArr.isEmpty()) {
			JSONArray json = new JSONArray();
			Iterator<Integer> iterKeys = fieldDataArr.keySet().iterator();
			while (iterKeys.hasNext()) {
				JSONArray arr = fieldDataArr.get(iterKeys.next());
				if (arr == null)
					continue;
				int len = arr.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						try {
							JSONObject jObj = arr.getJSONObject(i);
							json.put(jObj);
						} catch (JSONException e) {
							Dev.log("Form",
									"Error while adding form data : "
											+ e.getMessage());
						}
					}
				}
			}
			dataObj.put("formData", json.toString());
		}
		if (!StringUtils.isEmpty(launcherId)) {
			dataObj.put("launcherid", launcherId);
		}
		if (!StringUtils.isEmpty(linkedObjId)) {
			dataObj.put("linkedObjectId", linkedObjId);
		}
		if (!StringUtils.isEmpty(submitId)) {
			dataObj.put("submitId", submitId);
		}
		String registrantId = UserSession.getRegistrantId(context);
		if (!StringUtils.isEmpty(registrantId))
			dataObj.put("registrantid", registrantId);

		String[] args = new String[] { dataObj.getAsString("id") };
		DbRow storeRow = DatabaseHelper.queryFirstMatching(
				"formsubmissionV1", "id=?", args);
		if (storeRow.has("formid")) {
			DatabaseHelper.updateWhereArgs("formsubmissionV1",
					dataObj, "id=?", args);
		} else {
			DatabaseHelper.insertRow("formsubmissionV1", dataObj);
		}
	}

	/**
	 * Each key is stored as "stickyvalue_" plus the field column id, the same key getStickyValue
	 * reads, and all values are committed together in one synchronous write.
	 */
	public void saveStickyValues(Context context,
			HashMap<String, String> stickyVals) {
		Set<String> keys = stickyVals.keySet();
		SharedPreferences preferences = getFormPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : keys) {
			editor.putString(stickyPrefix + key, stickyVals.get(key));
		}
		editor.commit();
	}
}
