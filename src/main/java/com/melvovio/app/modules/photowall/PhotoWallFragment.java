/*
 * Takes the photo wall from picking a photo to sharing it. onCreateView builds the grid and starts
 * ParseWallPhotosTask, and the add button's list dialog leads to openPhoto. onActivityResult
 * decodes the returned photo, watermarks it if the appearance settings name a watermark, and
 * passes it to setWatermarkedBitmap, whose message dialog hands its text to a
 * MessageDialogListener. HttpMultipartPost reads the shared fields watermarkedBitmap and
 * shareMessage in the background, so they must be set before it starts. After a good upload it
 * reloads the grid and offers sharing, which leads to ShareTask.
 */
package com.melvovio.app.modules.photowall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.ProgressReporter;
import com.melvovio.app.utils.ShareHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UrlBuilder;
import com.melvovio.app.utils.activity.BaseActivity2;
import com.melvovio.app.utils.localization.AppearanceLookup;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.ConfirmDialog;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The photo wall (module 39): a grid of the event's wall photos; a photo taken or picked from the
 * gallery is watermarked, given a message and uploaded (photowall/add) with its progress shown; after
 * the upload the user may share it.
 */
public class PhotoWallFragment extends BaseFragment {

    /**
     * onActivityResult checks these request codes to pick out its own results; a result with any
     * other code is ignored.
     */
    static final int TAKE_PHOTO = 3901, PICK_PHOTO = 3902;

    GridView grid;
    ThumbsAdapter adapter;
    /**
     * The photo to upload. setWatermarkedBitmap sets it and HttpMultipartPost compresses it on its
     * background thread.
     */
    Bitmap watermarkedBitmap;
    /**
     * The message sent with the upload and used as the share text; null goes out as an empty
     * string in both places.
     */
    String shareMessage;
    /**
     * The URL the server returned in data.url for the last successful upload.
     */
    String uploadedPhoto;
    /**
     * The last task started by postToFacebook; each call replaces it with a new task.
     */
    ShareTask shareTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photowall, container, false);
        rootView = view;
        grid = (GridView) view.findViewById(R.id.grid);
        adapter = new ThumbsAdapter();
        grid.setAdapter(adapter);
        TextView empty = (TextView) view.findViewById(R.id.empty);
        empty.setText(LocalizedText.getLocalized("photosharer_label_no_photos"));
        // The localized "no photos" label shows whenever the adapter count is 0, which includes
        // the time before ParseWallPhotosTask finishes.
        grid.setEmptyView(empty);
        Button add = (Button) view.findViewById(R.id.add_button);
        add.setText(LocalizedText.getLocalized("photosharer_action_add_photo"));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The take-photo entry comes first, at index 0, which is the value openPhoto reads
                // as the camera; every other index opens the gallery.
                List<ListItem> items = new ArrayList<ListItem>();
                items.add(new ListItem(0, LocalizedText.getLocalized("photosharer_action_take_photo")));
                items.add(new ListItem(0, LocalizedText.getLocalized("photosharer_action_choose_photo")));
                AlertDialogs.showList(getActivity(), null, items, new GridItemClickListener(PhotoWallFragment.this));
            }
        });
        // The grid loads each time the view is created; until the task ends, the adapter holds an
        // empty list.
        new ParseWallPhotosTask().execute();
        return view;
    }

    /** 0: the camera, else the gallery. */
    void openPhoto(int which) {
        if (which == 0) {
            // The capture intent carries no output URI, so the camera returns a small bitmap in
            // the result's "data" extra, which is the extras branch in onActivityResult.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_PHOTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, a missing intent and a foreign request code all end here without an
        // alert.
        if (resultCode != Activity.RESULT_OK || data == null || (requestCode != TAKE_PHOTO && requestCode != PICK_PHOTO)) return;
        Bitmap bitmap = null;
        try {
            // A gallery pick returns a content URI that is decoded from its stream; a camera
            // result without a URI falls through to the extras.
            if (data.getData() != null) {
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } else if (data.getExtras() != null) {
                bitmap = (Bitmap) data.getExtras().get("data");
            }
        } catch (Exception e) {
            // Any failure to open or decode the stream leaves bitmap null and ends in the generic
            // error alert. decodeStream returning null for unreadable data ends there too.
            bitmap = null;
        }
        if (bitmap == null) {
            AlertDialogs.show(getActivity(), true, null, LocalizedText.getLocalized("general_alert_message_something_wrong"));
            return;
        }
        // Decoded bitmaps are immutable by default, so both branches below receive a mutable
        // ARGB_8888 copy instead.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        String watermark = AppearanceLookup.getControlValue("photowall_watermark");
        // With no watermark configured, the photo goes straight to the message dialog. Otherwise
        // the watermark image is loaded first, and WatermarkListener receives the photo along with
        // it.
        if (StringUtils.isEmpty(watermark)) {
            setWatermarkedBitmap(bitmap);
        } else {
            ImageLoader.loadDrawable(watermark, new WatermarkListener(this, bitmap));
        }
    }

    /** Keeps the photo to upload and asks for its message. */
    void setWatermarkedBitmap(Bitmap bitmap) {
        // This replaces any earlier photo, so a second pick made before uploading drops the first
        // one.
        watermarkedBitmap = bitmap;
        // It is final so the anonymous positive-button listener below can capture it.
        final BaseActivity2.DialogListener listener = new MessageDialogListener(this);
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), true);
        dialog.setTitle(LocalizedText.getLocalized("general_label_message"));
        dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        dialog.setPositiveText(LocalizedText.getLocalized("general_alert_button_ok"));
        dialog.setNegativeText(LocalizedText.getLocalized("general_alert_button_cancel"));
        dialog.setPositiveListener(new ConfirmDialog.IPositiveButtonClickListener() {
            @Override
            public void onPositiveClick(View view, ConfirmDialog confirmDialog) {
                // Only the positive button reaches the listener. The typed text travels in a
                // Bundle under "message", which is what MessageDialogListener receives.
                confirmDialog.dismiss();
                Bundle values = new Bundle();
                values.putString("message", confirmDialog.getInputText());
                listener.onDialogComplete(values);
            }
        });
        dialog.show();
    }

    /** Shares the uploaded photo through the apps the user picks. */
    void postToFacebook(String url) {
        // The activity is read once, when the task is built, and the task uses it for its whole
        // run.
        shareTask = new ShareTask(getActivity());
        shareTask.execute(url);
    }

    /**
     * One wall photo: the URL the grid loads and its message. The message is an empty string when
     * the server sends none, because optString is used.
     */
    static class FBImage {
        final String url;
        final String message;

        FBImage(String url, String message) {
            this.url = url;
            this.message = message;
        }
    }

    /** Loads the wall's photos (photowall/get) into the grid. */
    class ParseWallPhotosTask extends AsyncTask<Void, Void, List<FBImage>> {

        @Override
        protected List<FBImage> doInBackground(Void... params) {
            List<NameValuePair> query = new ArrayList<NameValuePair>();
            query.add(new BasicNameValuePair("eventid", Event.getCurrent().getId()));
            List<FBImage> images = new ArrayList<FBImage>();
            try {
                // The response must look like {"data":[{"url":...,"message":...}]}; a missing data
                // array or url throws and ends in the catch.
                JSONArray photos = new JSONObject(ApiClient.get("photowall/get", query)).getJSONArray("data");
                for (int i = 0; i < photos.length(); i++) {
                    images.add(new FBImage(photos.getJSONObject(i).getString("url"), photos.getJSONObject(i).optString("message")));
                }
            } catch (Exception e) {
                // Any network or parse error returns null. onPostExecute shows the connection
                // alert for null, while an empty list only shows the empty label.
                return null;
            }
            return images;
        }

        @Override
        protected void onPostExecute(List<FBImage> images) {
            // If the fragment was detached while loading, nothing is updated.
            if (getActivity() == null) return;
            if (images == null) {
                AlertDialogs.show(getActivity(), true, null, LocalizedText.getLocalized("general_alert_message_please_check_your_connection"));
                return;
            }
            // The loaded list replaces the old one wholesale; notifyDataSetChanged then redraws
            // the grid.
            adapter.images = images;
            adapter.notifyDataSetChanged();
            // A new item listener is set after every successful load.
            grid.setOnItemClickListener(new EmptyItemClickListener(this));
        }
    }

    class ThumbsAdapter extends BaseAdapter {
        final PhotoWallFragment photoWall = PhotoWallFragment.this;
        List<FBImage> images = new ArrayList<FBImage>();

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public FBImage getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused: each call inflates a new cell and starts a new image load
            // for it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_photowall_thumb, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            ImageLoader.loadBitmap(images.get(position).url, new ThumbBitmapListener(this, image, (ProgressBar) view.findViewById(R.id.progress)));
            image.setOnClickListener(new ThumbClickListener(this, position));
            // A long press shares the full-size image. For example, ".../thumb/a.jpg" becomes
            // ".../original/a.jpg", and a URL without "/thumb/" is used unchanged.
            final String original = images.get(position).url.replace("/thumb/", "/original/");
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialogs.showConfirm(getActivity(), true, null, LocalizedText.getLocalized("photosharer_alert_message_share"),
                            LocalizedText.getLocalized("general_alert_button_yes"), LocalizedText.getLocalized("general_alert_button_no"),
                            new ShareConfirmListener(photoWall, original), null);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            return view;
        }
    }

    /** Uploads the watermarked photo with its message as a multipart form, showing the progress. */
    class HttpMultipartPost extends AsyncTask<Void, Integer, String> {
        final PhotoWallFragment photoWall = PhotoWallFragment.this;
        /**
         * The length of the whole multipart body, taken once all parts are added; it stays 0 until
         * then.
         */
        long totalBytes;
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the dialog is up
            // before any bytes are sent.
            progress = new ProgressDialog(getActivity());
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMessage(LocalizedText.getLocalized("photosharer_alert_message_uploading"));
            // Both ways out end the task: backing out of the dialog goes through
            // UploadCancelListener, and the cancel button calls cancel(true), which interrupts the
            // background thread. onCancelled then runs instead of onPostExecute.
            progress.setOnCancelListener(new UploadCancelListener(this));
            progress.setButton(DialogInterface.BUTTON_NEGATIVE, LocalizedText.getLocalized("general_alert_button_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                }
            });
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // A fixed cache file name is used, so each upload overwrites the previous file.
                File file = new File(photoWall.getActivity().getCacheDir(), "photowall.jpg");
                FileOutputStream out = new FileOutputStream(file);
                watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                Charset utf8 = Charset.forName("UTF-8");
                ProgressReporter entity = new ProgressReporter(new UploadProgressListener(this));
                entity.addPart("eventid", new StringBody(Event.getCurrent().getId(), utf8));
                String userId = UserSession.getUserId(photoWall.getActivity());
                // The userid part is added only for a signed-in user; eventid, message and photo
                // are always sent.
                if (userId != null) entity.addPart("userid", new StringBody(userId, utf8));
                entity.addPart("message", new StringBody(shareMessage == null ? "" : shareMessage, utf8));
                entity.addPart("photo", new FileBody(file, "image/jpeg"));
                // This is read after the last part is added so it covers the whole body.
                totalBytes = entity.getContentLength();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // Returns the raw response body for onPostExecute to parse. Any exception before
                // this point returns null, which fails parsing there and shows the generic error.
                return ApiClient.upload(UrlBuilder.build("photowall/add"), entity, headers);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A package-visible wrapper around AsyncTask's protected publishProgress, so code outside
         * this class can report a percentage.
         */
        void publishProgress(int percent) {
            publishProgress(new Integer[] { percent });
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The value is applied as is; ProgressDialog's default maximum is 100, so a percentage
            // fills the bar.
            progress.setProgress(values[0]);
        }

        @Override
        protected void onCancelled(String result) {
            // After a cancel, this is the only place the dialog is dismissed.
            progress.dismiss();
        }

        @Override
        protected void onPostExecute(String response) {
            // The dialog is dismissed before the detached check, so it is never left open.
            progress.dismiss();
            if (getActivity() == null) return;
            JSONObject json = null;
            try {
                // A null or non-JSON response makes this throw, which leaves json null.
                json = new JSONObject(response);
            } catch (Exception e) {
                json = null;
            }
            // Success needs "status" 200. For example, {"status":500,"error":"Too large"} shows
            // "Too large", while a failing status with no error field shows the generic message.
            if (json == null || json.optInt("status") != 200) {
                String error = json == null ? null : json.optString("error", null);
                AlertDialogs.show(getActivity(), true, null, error != null ? error : LocalizedText.getLocalized("general_alert_message_something_wrong"));
                return;
            }
            uploadedPhoto = json.optJSONObject("data").optString("url");
            // The wall reloads so the new photo appears before the user answers the share
            // question.
            new ParseWallPhotosTask().execute();
            AlertDialogs.showConfirm(getActivity(), true, null, LocalizedText.getLocalized("photosharer_alert_message_share"),
                    LocalizedText.getLocalized("general_alert_button_yes"), LocalizedText.getLocalized("general_alert_button_no"),
                    new ConfirmPostListener(this), null);
        }
    }

    /** Downloads a photo and shares it with the apps the user picks. */
    class ShareTask extends AsyncTask<String, Void, String> {
        /**
         * Captured when the task is built and used for the cache dir, the alert and the share. The
         * task does not check whether the fragment is still attached.
         */
        final Activity activity;
        String url;

        ShareTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... urls) {
            // The URL is kept so onPostExecute can pass it on to the share.
            url = urls[0];
            Bitmap bitmap = ImageLoader.loadBitmap(url);
            // A failed download returns null, which shows the generic error.
            if (bitmap == null) return null;
            try {
                // A fixed file name is used, so each share overwrites the last one.
                File file = new File(activity.getCacheDir(), "photowall_share.jpg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                return file.getAbsolutePath();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String file) {
            if (file == null) {
                AlertDialogs.show(activity, true, null, LocalizedText.getLocalized("general_alert_message_something_wrong"));
                return;
            }
            // shareMessage is read from the fragment when the task finishes and becomes empty when
            // null. The event name, the localized share title, the local file path and the photo
            // URL go along with it.
            ShareHelper.shareWithAttachment(activity, shareMessage == null ? "" : shareMessage, Event.getCurrent().getName(activity),
                    LocalizedText.getLocalized("photosharer_action_share"), file, url, true);
        }
    }
}
