/*
 * Runs the profile edit screen. populateFields loads the signed-in user's row from UserSession
 * into the text fields, and that row must be loaded before getImagePath, removePicture,
 * showPictureOptions or saveProfile read it. A new picture comes from the camera or the gallery.
 * The app checks or requests permission, launches the picker, and onActivityResult routes the
 * result to a handler that resizes the image into one PNG file and shows it. On save, the field
 * values and that file go to ProfileManager.updateProfile, which reports back through onSuccess or
 * onFailure to close the progress dialog.
 */
package com.melvovio.app.modules.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.profile.update.ProfileManager;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.OfflineStore;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.FormInputs.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditProfileFragment extends BaseFragment implements ProfileManager.ProfileRequestListener, View.OnClickListener {

    /**
     * Request codes tell the two picker launches apart in onActivityResult, and permission codes
     * tell the two permission requests apart in onRequestPermissionsResult. MENU_SAVE is the item
     * id that onOptionsItemSelected matches.
     */
    private final int REQUEST_CAMERA = 0;
    private final int REQUEST_GALLERY = 1;
    private final int PERMISSION_GALLERY = 64;
    private final int PERMISSION_CAMERA = 65;
    private final int MENU_SAVE = Menu.FIRST + 768;


    private TextView initialsView;
    private ImageView pictureView;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText functionField;
    private EditText companyField;
    private EditText descriptionField;
    private EditText countryField;
    private EditText emailField;
    private EditText phoneField;

    /**
     * Absolute path of the single PNG used as camera output, resize target, upload file and
     * deletion target. getImagePath computes it once and then reuses it.
     */
    private String imagePath;
    private ProgressDialog progressDialog;

    // Items of the picture options dialog
    CharSequence[] pictureOptions;

    /**
     * Current user's row, set in populateFields. Every later reader depends on that call having
     * run first.
     */
    private DbRow session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // canReturn is set when onCreateView hands back the cached rootView. The lookups and
        // listeners from the first pass are still bound, so setup stops here.
        if (canReturn) return;

        initialsView = (TextView) getView().findViewById(R.id.initial);
        pictureView = (ImageView) getView().findViewById(R.id.image);

        LocalizedText.setText(getView(), R.id.edit, "inbox_action_edit");
        ViewHelper.setContentDescription(getView().findViewById(R.id.picture), LocalizedText.getLocalized("profile_label_edit_profile_picture"));

        firstNameField = (EditText) getView().findViewById(R.id.et_firstname);
        lastNameField = (EditText) getView().findViewById(R.id.et_name);
        functionField = (EditText) getView().findViewById(R.id.et_function);
        companyField = (EditText) getView().findViewById(R.id.et_company);
        descriptionField = (EditText) getView().findViewById(R.id.et_description);
        countryField = (EditText) getView().findViewById(R.id.et_country);
        emailField = (EditText) getView().findViewById(R.id.et_email);
        phoneField = (EditText) getView().findViewById(R.id.et_phone);

        LocalizedText.setHint(firstNameField, "profile_placeholder_firstname");
        LocalizedText.setHint(lastNameField, "profile_placeholder_lastname");
        LocalizedText.setHint(functionField, "profile_placeholder_function");
        LocalizedText.setHint(companyField, "profile_placeholder_company");
        LocalizedText.setHint(descriptionField, "profile_placeholder_description");
        LocalizedText.setHint(countryField, "profile_placeholder_country");
        LocalizedText.setHint(emailField, "profile_placeholder_email");
        LocalizedText.setHint(phoneField, "profile_placeholder_phone");

        // rootView and getView() are the same layout here, because getView() returns what
        // onCreateView returned.
        LocalizedText.setText(rootView, R.id.lbl_firstname, "profile_label_firstname");
        LocalizedText.setText(rootView, R.id.lbl_name, "profile_label_lastname");
        LocalizedText.setText(rootView, R.id.lbl_function, "profile_lable_function");
        LocalizedText.setText(rootView, R.id.lbl_company, "profile_lable_company");
        LocalizedText.setText(rootView, R.id.lbl_country, "profile_lable_country");
        LocalizedText.setText(rootView, R.id.lbl_phone, "profile_label_phone");
        LocalizedText.setText(rootView, R.id.lbl_email, "profile_lable_email");


        getView().findViewById(R.id.picture).setOnClickListener(this);


        Analytics.track(this, Analytics.createEvent("90", "list", null));

        // Must run after the field lookups above, because it fills those fields and loads session.
        populateFields();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated only once. A cached view is detached from its old parent first,
        // since a view can have only one parent.
        if (rootView == null) rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        else {
            canReturn = true;
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled pickers are ignored; intent data and the camera file are read only on
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_GALLERY:
                    handleGalleryResult(data);
                    break;

                case REQUEST_CAMERA:
                    handleCameraResult();
                    break;

            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // SHOW_AS_ACTION_ALWAYS keeps the localized save label visible as an action rather than in
        // the overflow.
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, LocalizedText.getLocalized("profile_action_save")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SAVE) {
            // super is still called after saving, and its return value is returned whether or not
            // save ran.
            saveProfile();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // grantResults[0] matches CAMERA, the first entry in both request arrays. The two storage
        // results are not looked at before resuming the action.
        if (requestCode == PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraCapture();
            }
        }

        if (requestCode == PERMISSION_GALLERY) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the temporary picture when the view goes away. If no path exists yet,
        // getImagePath builds one from session, so session must already be set.
        File f = new File(getImagePath());
        if (f.exists()) {
            f.delete();
        }
    }

    @Override
    public void onSuccess() {
        // The dialog exists only once saveProfile has run. The null and isShowing checks let the
        // callback run even if the dialog never appeared or is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Success closes the whole hosting activity. getActivity() is null once the fragment is
        // detached, and then nothing is finished.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onFailure() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // On failure the screen and the user's edits stay in place, so saving can be tried again.
        Toast.makeText(getActivity(), LocalizedText.getLocalized("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
    }

    // Looks up the file path behind a media URI; empty when nothing is found
    private String getRealPathFromUri(Uri contentUri) {

        // Queries the DATA column and reads the first row. The result stays "" for a null URI, a
        // null cursor or an empty result.
        if (contentUri == null) {
            return "";
        }

        String path = "";
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(proj[0]);
                path = cursor.getString(column_index);
            }
            cursor.close();
        }
        return path;
    }

    private void handleGalleryResult(Intent data) {
        // First tries the picked URI's own file path. If the provider exposes none,
        // resolveImageUri copies the image into the media store, and the path of that new entry is
        // queried. The error toast shows only when both attempts give nothing.
        Uri contentUri = data.getData();
        String imagePathGallery = getRealPathFromUri(contentUri);
        if (StringUtils.isEmpty(imagePathGallery)) {
            Uri resolvedUri = resolveImageUri(getContext().getApplicationContext(), contentUri);
            imagePathGallery = resolvedUri == null ? "" : getRealPathFromUri(resolvedUri);
            if (StringUtils.isEmpty(imagePathGallery)) {
                Toast.makeText(getActivity(), LocalizedText.getLocalized("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        try {
            // The gallery source is left untouched. A resized PNG of at most 800 by 800 at quality
            // 100 goes to getImagePath. The toast below runs when resizing returns false or
            // throws.
            if (resizeAndShowImage(imagePathGallery, getImagePath(), Bitmap.CompressFormat.PNG, 100, 800f, 800f))
                return;
        } catch (Exception e) {
            Log.e("TC: EditProfile", "Error while processing gallery image : " + e.getMessage());
        }
        Toast.makeText(getActivity(), LocalizedText.getLocalized("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
    }

    private void handleCameraResult() {

        try {
            // Source and target are the same file, so the full-size photo the camera wrote is
            // overwritten by its resized copy.
            if (resizeAndShowImage(getImagePath(), getImagePath(), Bitmap.CompressFormat.PNG, 100, 800f, 800f)) return;
        } catch (Exception e) {
            Log.e("TC: EditProfile", "Error while processing camera image : " + e.getMessage());
        }

        Toast.makeText(getActivity(), LocalizedText.getLocalized("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
    }

    private void openGallery() {

        // The same flag is set before the camera launch in startCameraCapture, so both external
        // launches are marked in OfflineStore.
        OfflineStore.FingerprintLogin.setLaunchingExternalApp(getContext(), true);
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        // Started through the activity with REQUEST_GALLERY; onActivityResult matches that code to
        // call handleGalleryResult.
        getActivity().startActivityForResult(galleryIntent, REQUEST_GALLERY);
    }

    private void startCameraCapture() {

        File photo = new File(getImagePath());

        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", photo);
        } else {
            imageUri = Uri.fromFile(photo);
        }

        OfflineStore.FingerprintLogin.setLaunchingExternalApp(getContext(), true);

        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // EXTRA_OUTPUT makes the camera write the full image into the getImagePath file, which
        // handleCameraResult then reads. The grant flags let the camera app write through the
        // content URI.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        getActivity().startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    }

    private boolean resizeAndShowImage(String imagePathToResize, String imagePathResized, Bitmap.CompressFormat compressFormat, int quality, float maxHeight, float maxWidth) {
        // The file is decoded and shown only after ImageLoader.resizeImage reports success. The
        // preview is therefore read from the same file that saveProfile uploads. Note the argument
        // order: height comes before width.
        if (ImageLoader.resizeImage(imagePathToResize, imagePathResized, compressFormat, quality, maxHeight, maxWidth)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmapImage = BitmapFactory.decodeFile(imagePathResized, options);
            showPictureBitmap(bitmapImage);
            return true;
        } else {
            return false;
        }
    }

    final void ensureCameraPermission() {

        // NetworkUtils is asked first. If it says no, CAMERA and both storage permissions are
        // checked directly, and capture starts only when all three are granted. Otherwise all
        // three are requested together under PERMISSION_CAMERA, so a grant resumes capture in
        // onRequestPermissionsResult.
        Boolean hasPermission = NetworkUtils.hasPermission(getContext(), "CAMERA");

        if (hasPermission) {
            startCameraCapture();
        } else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startCameraCapture();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
            }
        }
    }

    final void ensureGalleryPermission() {

        // Same checks as ensureCameraPermission, including the same three permissions. It opens
        // the gallery instead and tags the request with PERMISSION_GALLERY.
        Boolean hasPermission = NetworkUtils.hasPermission(getContext(), "CAMERA");

        if (hasPermission) {
            openGallery();
        } else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_GALLERY);
            }
        }
    }

    private String getImagePath() {
        if (imagePath == null) {
            // The user id and the current millis are joined without a separator. For example, id
            // 42 at time 123 gives .../images/attendee_42123.png. The directory is created so the
            // camera and the resizer can write into it.
            imagePath = Environment.getExternalStorageDirectory() + "/images/attendee_" + session.get("id") + System.currentTimeMillis() + ".png";
            File imageFile = new File(Environment.getExternalStorageDirectory() + "/images");
            imageFile.mkdirs();
        }
        return imagePath;
    }

    final void removePicture() {
        // The URL is set to "" rather than removed, so saveProfile passes an empty image URL. The
        // file deleted below means the File handed to ProfileManager no longer exists.
        session.values.put("imageurl", "");

        pictureView.setVisibility(View.GONE);
        initialsView.setVisibility(View.VISIBLE);

        String firstName = session.get("firstname") + " " + session.get("name");
        // Joins the two names, splits on whitespace and takes the first letter of the first two
        // words. For example, "anna" and "de vries" give "AD". Two empty names trim to "", split
        // to [""], and give "".
        String[] names = firstName.trim().split("\\s+");

        firstName = (names[0].length() > 0 ? names[0].substring(0, 1) : "") + (names.length > 1 ? names[1].substring(0, 1) : "");
        firstName = firstName.toUpperCase(Locale.getDefault());

        initialsView.setText(firstName);
        File f = new File(getImagePath());
        if (f.exists()) {
            f.delete();
        }
    }

    private void showPictureOptions() {
        String takePictureOption = LocalizedText.getLocalized("profile_action_take_picture");
        String galleryOption = LocalizedText.getLocalized("profile_action_open_gallery");
        String deleteOption = LocalizedText.getLocalized("profile_action_delete");

        // The delete option appears only when there is a stored URL or a local file. The gallery
        // option depends on the allow_import_from_camera_roll resource, so the dialog lists one to
        // three items.
        final boolean hasAnImage = session.has("imageurl") || new File(getImagePath()).exists();

        if (hasAnImage) {
            if (getResources().getBoolean(R.bool.allow_import_from_camera_roll)) {
                pictureOptions = new CharSequence[]{takePictureOption, galleryOption, deleteOption};
            } else {
                pictureOptions = new CharSequence[]{takePictureOption, deleteOption};
            }
        } else {
            if (getResources().getBoolean(R.bool.allow_import_from_camera_roll)) {
                pictureOptions = new CharSequence[]{takePictureOption, galleryOption};
            } else {
                pictureOptions = new CharSequence[]{takePictureOption};
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The three label strings go to OptionClickListener along with this fragment.
        builder.setItems(pictureOptions, new OptionClickListener(this, takePictureOption, galleryOption, deleteOption));
        builder.show();
    }

    private void saveProfile() {
        // The email is checked only when the field is not empty; an empty email is sent as-is.
        if (emailField.getText() != null) {
            String email = emailField.getText().toString();
            if (email.length() > 0) {
                Pattern p = Patterns.EMAIL_ADDRESS;
                Matcher m = p.matcher(email);

                if (m.find()) {
                } else {
                    Toast.makeText(getContext(), LocalizedText.getLocalized("general_alert_message_provide_valid_email"), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // Sends the raw field text, the session ids, the stored URL (or "" when there is none) and
        // the local picture file. This fragment is the listener, so the result arrives in
        // onSuccess or onFailure.
        ProfileManager.updateProfile(this, getActivity(), session.get("id"), session.get("eventid"),
                firstNameField.getText().toString(),
                lastNameField.getText().toString(),
                companyField.getText().toString(),
                functionField.getText().toString(),
                emailField.getText().toString(),
                phoneField.getText().toString(),
                descriptionField.getText().toString(),
                countryField.getText().toString(),
                session.getOrDefault("imageurl", ""),
                new File(getImagePath()));

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(LocalizedText.getLocalized("general_alert_message_loading"));
        // A dialog that cannot be cancelled blocks input until one of the callbacks dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Tracker.instance.trackAction("saveprofile", "registrant", session.get("id"));
    }

    private void populateFields() {
        getArguments();
        // session is assigned here. With an image URL the remote picture is loaded; otherwise
        // initials replace the image view.
        session = UserSession.getUser(getContext());

        if (session.has("imageurl")) {
            ImageLoader.displayImage(pictureView, session.getValue("imageurl", false));
        } else {
            pictureView.setVisibility(View.GONE);
            initialsView.setVisibility(View.VISIBLE);
            initialsView.setText(StringUtils.getInitials(session.get("firstname"), session.get("name")));
        }

        // In the session row, "name" holds the last name and "phonenr" the phone number.
        firstNameField.setText(session.get("firstname"));
        lastNameField.setText(session.get("name"));
        functionField.setText(session.get("function"));
        companyField.setText(session.get("company"));
        descriptionField.setText(session.get("description"));
        countryField.setText(session.get("country"));
        emailField.setText(session.get("email"));
        phoneField.setText(session.get("phonenr"));
    }

    private void showPictureBitmap(Bitmap image) {
        // Shows the image and hides the initials, the reverse of removePicture and the no-URL
        // branch of populateFields.
        pictureView.setImageBitmap(image);
        pictureView.setVisibility(View.VISIBLE);
        initialsView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the picture view registers this listener, in onActivityCreated.
        switch (v.getId()) {
            case R.id.picture:
                showPictureOptions();
                break;
        }
    }

    public static Uri bitmapToUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds the bitmap to the media store with the title "Title". It returns that
        // entry's URI string, or null when the insert fails, and null is passed on.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    // Stores the image behind a content URI in the media store and returns its new URI
    public static Uri resolveImageUri(Context context, Uri imgUri) {

        // Only URIs with an authority are opened. The full bitmap is decoded and re-inserted
        // through bitmapToUri, which gives a media store URI whose DATA column getRealPathFromUri
        // can read. Null comes back when there is no authority, the file is missing or decoding
        // fails.
        if (imgUri.getAuthority() != null) {
            InputStream is = null;
            Bitmap thumbnail = null;
            try {
                is = context.getContentResolver().openInputStream(imgUri);
                thumbnail = BitmapFactory.decodeStream(is);
                return thumbnail == null ? null : bitmapToUri(context, thumbnail);
            } catch (FileNotFoundException e) {
                Log.e("TC: Edit Profile", "Error while getting image URI : " + e.getMessage());
            } finally {
                // The stream is closed in every case, including the early return with a URI.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    Log.e("TC: Edit Profile", "Error while getting image URI : " + e.getMessage());
                }
            }
        }
        return null;
    }
}
