/*
 * Shows one chat conversation from the local database as a scrolling message list, and lets the
 * user reply with text or with a camera or gallery image. onCreateView builds the list through
 * loadMessages and reads the event's messaging settings; onActivityCreated then wires the input,
 * attachment button and toolbar. onResume registers two PubNub broadcast receivers, marks messages
 * read and can reload; onPause unregisters them. The conversation row is read lazily by
 * getConversation and cached, and several callers null the cache to force a fresh read. Image
 * attachments go from a permission check, to an external activity, to onActivityResult, to a
 * preview that swaps in the send button.
 */
package com.melvovio.app.modules.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.pubnub.api.PubNubException;
import com.melvovio.app.BaseActivity;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.pubnub.views.ChatMessageView;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.BaseRequest;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.NotificationUtils;
import com.melvovio.app.utils.OfflineStore;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.ViewLocalizer;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ConversationFragment extends BaseFragment {
    /**
     * Path of the pending attachment. launchCamera sets it, and getImagePath fills it lazily. It
     * is null when there is no attachment, which updateSendButton relies on. clearAttachment and
     * any non-OK activity result reset it to null.
     */
    String imagePath;
    private MenuItem muteMenuItem;
    /**
     * Request codes are matched in onActivityResult together with REQUEST_CHAT, so all three must
     * stay distinct.
     */
    private final int REQUEST_CAMERA = 0;
    private final int REQUEST_GALLERY = 1;
    /**
     * Cache filled by getConversation. Setting it to null makes the next getConversation call
     * re-read the row from the database.
     */
    private DbRow conversation;
    RecyclerView messagesView;
    EditText messageInput;
    int navbarColor;
    int navigationColor;
    ConversationAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list read directly by ConversationAdapter. It can hold the in-memory unreadSeparator
     * row, so a position in this list is not always a database row.
     */
    private List<DbRow> messages;
    /**
     * Taken from the host activity's intent extra "id" when not set beforehand. onResume parses it
     * as an int for the notification id.
     */
    String conversationId;
    /**
     * Permission request codes checked in onRequestPermissionsResult; they must differ from each
     * other.
     */
    private final int PERMISSION_CAMERA_REQUEST = 64;
    private final int PERMISSION_GALLERY_REQUEST = 65;
    /**
     * Item ids given to menu.add in onCreateOptionsMenu and compared in onOptionsItemSelected.
     */
    private final int MENU_MUTE = Menu.FIRST;
    private final int MENU_LEAVE = Menu.FIRST + 1;

    /**
     * View types returned by getItemViewType. onCreateViewHolder and onBindViewHolder compare
     * against the same values, so each one must be unique.
     */
    private final int VIEW_TYPE_SELF_TEXT = 0;
    private final int VIEW_TYPE_SELF_IMAGE = 1;
    private final int VIEW_TYPE_SELF_LINKED = 2;
    private final int VIEW_TYPE_IN_TEXT = 3;
    private final int VIEW_TYPE_IN_IMAGE = 4;
    private final int VIEW_TYPE_IN_LINKED = 5;
    private final int VIEW_TYPE_GROUP_TEXT = 6;
    private final int VIEW_TYPE_GROUP_IMAGE = 7;
    private final int VIEW_TYPE_GROUP_LINKED = 8;
    private final int VIEW_TYPE_UNREAD_SEPARATOR = 10;
    private final int VIEW_TYPE_FULL_IMAGE = 11;
    private final String UNREAD_SEPARATOR_TYPE = "unread_separator";
    /**
     * Placeholder row placed before the first unread message in the list.
     * It is only kept in memory and never written to the database.
     */
    private DbRow unreadSeparator = null;
    /**
     * Request code for the launcher screens opened by openLauncher; its OK result is handled by
     * handleSharedPath.
     */
    private final int REQUEST_CHAT = 9;
    /**
     * Compared with each message's senderid to pick the "self" view types. It stays empty until
     * onResume runs with a non-null context.
     */
    private String currentUserId = "";
    private int lastReadPosition = 0;
    /**
     * Filled lazily in onBindViewHolder, so the registrant table is queried at most once per
     * sender while this fragment lives.
     */
    private HashMap<String, String> senderNames = new HashMap<>();  // sender name per sender id, read from the registrant table
    /**
     * Set to false in onCreateView when the messaging settings have enablechat "0". It then hides
     * the mute and leave menu items and skips the toolbar tap handler.
     */
    private boolean chatEnabled = true;
    /**
     * Both receivers are registered in onResume and unregistered in onPause, so they receive
     * broadcasts only while the fragment is resumed.
     */
    private BroadcastReceiver loadingReceiver = new ConversationFragmentReceiver(this);
    private BroadcastReceiver messageReceiver = new ConversationReloadReceiver(this);


    /**
     * Builds the share picker from six feature-flag columns, in the fixed order listed. A column
     * is skipped when its launcher id is empty or no launchers row has that id. Each list item
     * carries the launcher id parsed to an int. The dialog callback's first argument goes to
     * openLauncher, which looks it up again as a launcher id.
     */
    final void showLauncherPicker() {
        List<ListItem> items = new ArrayList<>();
        String[] columns = {FeatureFlags.chatShareFirst, FeatureFlags.chatShareSecond, FeatureFlags.chatShareFifth, FeatureFlags.chatShareFourth, FeatureFlags.chatShareThird, FeatureFlags.chatShareSixth};
        String eventid = Event.getInstance().getEventId();
        for (String column : columns) {
            String id = FeatureFlags.getLauncherId(column, eventid);
            if (!id.equals("")) {
                DbRow launcher = DatabaseHelper.getRow("launchers", "id", id);
                if (launcher.has("id")) {
                    // Integer.parseInt throws NumberFormatException if a launcher id is not a
                    // plain integer.
                    items.add(new ListItem(Integer.parseInt(launcher.get("id")), launcher.get("title")));
                }
            }
        }
        AlertDialogs.showListDialog(getContext(), items, (index, item) -> openLauncher(index));
    }

    /**
     * Reuses the single iv_send view as an "add picture" button, with its own description, tinted
     * icon and click listener. Nothing happens when the context is null, because the tinted
     * drawable needs it.
     */
    private void showCameraButton(Context context) {
        if (context != null) {
            ImageView ivSend = rootView.findViewById(R.id.iv_send);
            ivSend.setContentDescription(LocalizedText.getString("general_action_add_picture"));
            ivSend.setVisibility(View.VISIBLE);
            ivSend.setImageDrawable(ViewHelper.getTintedDrawable(context, R.drawable.photos_white, LocalizedText.getColor("actionbarContentColor")));
            ivSend.setOnClickListener(new AddPictureClickListener(this));
        }
    }

    /**
     * Turns the same iv_send view into the send button. Unlike showCameraButton it does not touch
     * visibility, so it relies on the view already being visible.
     */
    private void showSendButton(Context context) {
        if (context != null) {
            ImageView ivSend = (ImageView) rootView.findViewById(R.id.iv_send);
            ivSend.setContentDescription(LocalizedText.getString("messaging_action_send"));
            ivSend.setImageDrawable(ViewHelper.getTintedDrawable(context, R.drawable.msg_send_white, LocalizedText.getColor("actionbarContentColor")));
            ivSend.setOnClickListener(new SendClickListener(this));
        }
    }

    /**
     * Converts the int back to a string id and re-reads the launcher row; nothing opens when no
     * row has that id. A moduletypeid of "107" routes to a separate screen and also passes the
     * event id. Both routes open for result with REQUEST_CHAT.
     */
    private void openLauncher(int index) {
        String id = "" + index;
        final DbRow launcher = DatabaseHelper.getRow("launchers", "id", id);

        if (launcher.has("id")) {
            Intent intent = new Intent();
            intent.putExtra("launcherid", launcher.get("id"));
            intent.putExtra("isPreviousScreenChat", true);
            FragmentActivity activity = getActivity();
            if (launcher.getOrDefault("moduletypeid", "").equals("107")) {
                if (activity != null) {
                    intent.putExtra("eventid", Event.getInstance().getEventId());
                    Navigator.openForResult(activity, intent, Navigator.moduleType107Screen, launcher.get("title"), REQUEST_CHAT);
                }
            } else {
                if (activity != null) {
                    Navigator.openForResult(activity, intent, Navigator.launcherScreen, launcher.get("title"), REQUEST_CHAT);
                }
            }
        }
    }

    /**
     * Loads the photo on an io thread and rewrites it in prepared form to the same path, then
     * shows the preview on the main thread. The path is read back from SharedPreferences rather
     * than the field, so it still works if the fragment was recreated while the camera app was
     * open.
     */
    private void handleCameraResult(final Intent intent) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        io.reactivex.Observable.fromCallable(() -> {
            Bitmap bitmap = ImageLoader.loadBitmap(getSavedImagePath());
            if (bitmap == null) {
                // Used only when no file could be decoded from the saved path; the "data" extra
                // holds the camera's small bitmap.
                if (intent != null && intent.hasExtra("data")) {
                    // Fall back to the thumbnail delivered in the result intent
                    bitmap = (Bitmap) intent.getExtras().get("data");
                }
            }
            // When no bitmap was found, the callable returns null. RxJava 2 turns that into an
            // error, so the error handlers, not the success branch, dismiss the dialog.
            if (bitmap != null) {
                bitmap = ImageLoader.prepareBitmap(bitmap, getSavedImagePath());
                ImageLoader.saveBitmap(bitmap, getSavedImagePath());
            }
            return bitmap;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(throwable -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }).subscribe(bitmap -> {
            if (bitmap != null) {
                showImagePreview(bitmap);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }, throwable -> throwable.printStackTrace());
    }

    /**
     * When the override reports "CAMERA", all checks are skipped. Otherwise the camera opens only
     * if camera, read storage and write storage are all granted; if not, all three are requested
     * under PERMISSION_CAMERA_REQUEST.
     */
    final void takePhotoWithPermission() {
        if (NetworkUtils.isPermissionOverridden(getContext(), "CAMERA")) {
            launchCamera();
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA_REQUEST);
        }
    }

    /**
     * Calls OfflineStore.FingerprintLogin.setLaunchingExternalApp(true) before handing control to
     * the image picker. The result comes back as REQUEST_GALLERY and goes to copyGalleryImage.
     */
    private void pickImageFromGallery() {
        OfflineStore.FingerprintLogin.setLaunchingExternalApp(getContext(), true);
        Intent pickPhoto;
        pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityForResult(pickPhoto, REQUEST_GALLERY);
    }

    /**
     * Creates the target folder if needed and checks again after mkdirs. If the folder still does
     * not exist, it shows a toast and does not launch the camera.
     */
    private void launchCamera() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/MelvoVio");
        if (!dir.exists()) {
            dir.mkdirs();
            if (!dir.exists()) {
                Toast.makeText(getContext(), LocalizedText.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The pattern is day, month, four-digit year, hour, minute, second, so two shots within
        // the same second get the same file name.
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH);
        Date now = new Date();
        String fileName = formatter.format(now);
        imagePath = Environment.getExternalStorageDirectory() + "/MelvoVio/" + fileName + ".png";

        OfflineStore.FingerprintLogin.setLaunchingExternalApp(getContext(), true);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Stored before the camera starts, so handleCameraResult can find the file even if this
        // fragment's fields are lost.
        saveImagePath(imagePath);
        File file = new File(getSavedImagePath());
        Uri photoUri = (Build.VERSION.SDK_INT >= 24) ?
                FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file) :
                Uri.fromFile(file);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Grants the camera app read and write access to the content URI it must write the photo
        // into.
        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        getActivity().startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    }

    /**
     * Same permission rules as takePhotoWithPermission, including the CAMERA override. The request
     * goes out under PERMISSION_GALLERY_REQUEST, so a grant opens the gallery instead of the
     * camera.
     */
    final void pickImageWithPermission() {
        if (NetworkUtils.isPermissionOverridden(getContext(), "CAMERA")) {
            pickImageFromGallery();
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            pickImageFromGallery();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_GALLERY_REQUEST);
        }
    }

    /**
     * Reads the row once and caches it. Callers that need fresh values, such as the mute toggle
     * and onResume, first set conversation to null.
     */
    final DbRow getConversation() {
        if (conversation == null) {
            if (conversationId == null) {
                Intent i = getActivity().getIntent();
                conversationId = i.getStringExtra("id");
            }
            conversation = DatabaseHelper.getRow("conversation", "id", conversationId);
        }
        return conversation;
    }

    /**
     * Creates a timestamped path under the images folder, and creates that folder, only when no
     * path is set. Calling it always yields some path, so onDestroy and the gallery copy never get
     * null.
     */
    private String getImagePath() {
        if (imagePath == null) {
            imagePath = Environment.getExternalStorageDirectory() + "/images/activity_feed_" + System.currentTimeMillis() + ".png";
            File dir = new File(Environment.getExternalStorageDirectory() + "/images");
            dir.mkdirs();
        }
        return imagePath;
    }

    /**
     * Returns the input bar to its empty state. The text and image path are cleared, the preview
     * is hidden, and the attach and camera buttons come back.
     */
    final void clearAttachment() {
        messageInput.setText("");
        showCameraButton(getContext());
        imagePath = null;
        ImageView imgPreview = rootView.findViewById(R.id.img_preview);
        imgPreview.setImageDrawable(null);
        imgPreview.setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_add_attachment).setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the list through loadMessages, then smooth-scrolls toward the end. The null guard
     * covers an empty conversation, where loadMessages returns before any adapter exists.
     */
    final void reloadMessages() {
        messages = DatabaseHelper.rawQuery("SELECT * FROM conversationmessage WHERE isdeleted = '0' AND conversationid = '" + sqlEscape(getConversation().get("id")) + "' GROUP BY timestamp ORDER BY timestamp");
        loadMessages();
        if (messagesView != null && adapter != null) {
            messagesView.smoothScrollToPosition(adapter.getItemCount());
        }
    }

    /**
     * Creates the adapter on the first non-empty load. Later calls only notify, because the
     * adapter reads the messages field directly and that field is replaced on each load.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new ConversationAdapter();
            messagesView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders by "timestamp +0" so SQLite compares timestamps as numbers; "9" then sorts before
     * "10". The separator is placed before the first row whose read flag is "0". For example, read
     * flags 1,1,0,0 give message, message, separator, message, message, with the separator at
     * index 2.
     */
    private void loadMessages() {
        List<DbRow> dbMessageList = DatabaseHelper.getRows("conversationmessage", "isdeleted = '0' AND conversationid", getConversation().get("id"), "timestamp +0");
        messages = new ArrayList<>();
        for (DbRow message : dbMessageList) {
            // Insert the separator before the first unread message
            if (unreadSeparator == null && message.getOrDefault("read", "0").equals("0")) {
                unreadSeparator = new DbRow();
                unreadSeparator.values.put("type", UNREAD_SEPARATOR_TYPE);
                messages.add(unreadSeparator);
            }
            messages.add(message);
        }
        // An empty conversation shows the no-content view and returns early, so it skips creating
        // the adapter, looking up messageInput and setting up the options menu.
        if (messages.size() == 0) {
            messagesView.setVisibility(View.GONE);
            rootView.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
            ImageView imageView = rootView.findViewById(R.id.no_content_img);
            imageView.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_messages, null));
            TextView noMessageTextView = rootView.findViewById(R.id.no_content_text);
            noMessageTextView.setText(LocalizedText.getString("messaging_label_empty_inbox_text"));
            return;
        } else {
            messagesView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_content).setVisibility(View.GONE);
            updateAdapter();

            // Without a separator the list opens at its last row; otherwise it opens at the
            // separator's index in the list.
            if (unreadSeparator == null) {
                messagesView.scrollToPosition(adapter.getItemCount() - 1);
            } else {
                messagesView.scrollToPosition(messages.indexOf(unreadSeparator));
            }
        }
        messageInput = (EditText) rootView.findViewById(R.id.editText);
        // Public conversations get no options menu, so the mute and leave items never appear for
        // them.
        if (getConversation().getOrDefault("public", "0").equals("1"))
            setHasOptionsMenu(false);
        else
            setHasOptionsMenu(true);
    }

    /**
     * Resolves the picked image to a file path. If that fails, it copies the image into the media
     * store through ensureMediaUri and resolves again. The file is then copied in 1 KB chunks to
     * getImagePath and loaded asynchronously for the preview. Any failure shows a toast and leaves
     * no preview.
     */
    private void copyGalleryImage(final Intent data) {
        Uri selectedImage = data.getData();
        String sourcePath = getFilePathFromUri(selectedImage);
        if (StringUtils.isEmpty(sourcePath)) {
            selectedImage = ensureMediaUri(getContext().getApplicationContext(), selectedImage);
            sourcePath = selectedImage == null ? null : getFilePathFromUri(selectedImage);
            if (StringUtils.isEmpty(sourcePath)) {
                Toast.makeText(getActivity(), LocalizedText.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        File sourceFile = new File(sourcePath);
        try {
            InputStream in = new FileInputStream(sourceFile);
            OutputStream out = new FileOutputStream(new File(getImagePath()));
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream; with a non-empty buffer it blocks rather
            // than return 0, so the loop ends only at the end of the file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), LocalizedText.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        ImageLoader.loadBitmapAsync(getImagePath(), new BitmapCallback(this));
    }

    /**
     * Handles the OK result of a launcher opened by openLauncher. When that result has a "path"
     * extra, the path is sent into this conversation. The cast assumes the host is a TCActivity.
     */
    private void handleSharedPath(final Intent intent) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (intent.hasExtra("path")) {
                PubNubChatManager.sendSharedPath((TCActivity) activity, conversationId, intent.getStringExtra("path"));
            }
        }
    }

    /**
     * Reads the muted flag through getConversation, so callers that want the new value clear the
     * cache first. muteMenuItem must already have been created by onCreateOptionsMenu.
     */
    private void updateMuteTitle() {
        if (getConversation().getOrDefault("muted", "0").equals("1"))
            muteMenuItem.setTitle(LocalizedText.getString("inbox_label_unmute"));
        else
            muteMenuItem.setTitle(LocalizedText.getString("inbox_label_mute"));
    }

    /**
     * Sets read to "1" on every message of the conversation. The conversation's unreadcount is
     * reset to "0" only when that update reports more than zero rows.
     */
    private void markMessagesRead() {
        ContentValues values = new ContentValues();
        values.put("read", "1");
        if (DatabaseHelper.update("conversationmessage", values, "conversationid = '" + sqlEscape(getConversation().get("id")) + "'") > 0) {
            ContentValues cv = new ContentValues();
            cv.put("unreadcount", "0");
            DatabaseHelper.update("conversation", cv, "id = '" + sqlEscape(getConversation().get("id")) + "'");
        }

    }


    /**
     * Text made only of whitespace counts as empty after trim. With no text and no image path the
     * camera button shows; any text or pending image shows the send button.
     */
    final void updateSendButton() {
        Context context = getContext();
        if (context != null) {
            if (messageInput.getText().toString().trim().isEmpty() && StringUtils.isEmpty(imagePath)) {
                showCameraButton(context);
            } else {
                showSendButton(context);
            }
        }
    }

    /**
     * Deletes the attachment file at the current path. Because getImagePath creates a path when
     * none is set, a fresh path, and its folder, may be made here just to find nothing to delete.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        File f2 = new File(getImagePath());

        if (f2.exists()) {
            f2.delete();
        }
    }

    /**
     * Undoes onResume: it clears the shared current conversation id and unregisters both
     * receivers, so no message or loading broadcasts reach a paused fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        PubNubChatManager.currentConversationId = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(messageReceiver);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(loadingReceiver);
        }
    }

    /**
     * Runs on every return to the screen. It registers the two PubNub receivers and records the
     * current user and conversation. It then cancels this conversation's notification, refreshes
     * the send button, marks messages read, reloads channels and sets the title.
     */
    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            PubNubChatManager.registerReceiver(context, "TC.PUBNUB.loading_channels_completed", loadingReceiver);
            PubNubChatManager.registerReceiver(context, "TC.PUBNUB.message_received", messageReceiver);
            currentUserId = UserSession.getUserId(context);
        }
        PubNubChatManager.currentConversationId = conversationId;
        if (!StringUtils.isEmpty(PubNubChatManager.currentConversationId)) {
            // The notification id is the conversation id parsed as an int; for example "42"
            // cancels notification 42. A non-numeric id throws NumberFormatException.
            NotificationUtils.cancel(getActivity(), Integer.parseInt(conversationId));
        }

        // Relies on messageInput having been assigned in onCreateView, which the fragment
        // lifecycle runs before onResume.
        updateSendButton();
        markMessagesRead();

        // update localized title of action bar
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof TCActivity) {
            TCActivity act = (TCActivity) activity;
            PubNubChatManager.loadChannels(act);
            // Drops the cached row so the title below, and any later reads, use values refreshed
            // after loadChannels.
            conversation = null;
            ActionBar actionbar = (act).getSupportActionBar();
            if (!StringUtils.isEmpty(StringUtils.getDisplayTitle(getConversation()))) {
                actionbar.setTitle(StringUtils.getDisplayTitle(getConversation()));
            }


            // reload and scroll to the end when opened from a notification
            if (getArguments().getBoolean("fromNotification", false)) {
                // When the fragment was opened from a notification, it re-reads the messages and
                // jumps to the end with a 5-pixel offset from the top.
                reloadMessages();
                if (layoutManager != null && adapter != null) {
                    layoutManager.scrollToPositionWithOffset(adapter.getItemCount(), 5);
                }
            }


        }

    }

    /**
     * Reads the outer messages list and conversation row directly, with no copy, so every change
     * to those fields must be followed by a notify call.
     */
    public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ChatMessageViewHolder> {
        final ConversationFragment outer = ConversationFragment.this;
        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * Separator rows are checked first. Then the sender decides the group: the current user
         * gives SELF; a non-"0" sender in a conversation without one_on_one_registrant_id gives
         * GROUP; anything else is incoming. Within each group, imageurl wins over messagepayload,
         * and rows with neither are text. For example, sender "7" in a group conversation with a
         * payload gives VIEW_TYPE_GROUP_LINKED.
         */
        @Override
        public int getItemViewType(int position) {
            DbRow message = messages.get(position);

            if (message.getOrDefault("type", "").equals(UNREAD_SEPARATOR_TYPE)) {
                return VIEW_TYPE_UNREAD_SEPARATOR;
            }

            // Checks for null before equals, so rows without a senderid fall through to the group
            // or incoming checks.
            String senderId = message.get("senderid");
            if (senderId != null && senderId.equals(currentUserId)) {
                if (message.has("imageurl")) {
                    return VIEW_TYPE_SELF_IMAGE;
                } else if (message.has("messagepayload")) {
                    return VIEW_TYPE_SELF_LINKED;
                } else {
                    return VIEW_TYPE_SELF_TEXT;
                }
            } else if (!message.getOrDefault("senderid", "0").equals("0") && !getConversation().has("one_on_one_registrant_id")) {
                if (message.has("imageurl")) {
                    return VIEW_TYPE_GROUP_IMAGE;
                } else if (message.has("messagepayload")) {
                    return VIEW_TYPE_GROUP_LINKED;
                } else {
                    return VIEW_TYPE_GROUP_TEXT;
                }
            } else {
                if (message.has("imageurl")) {
                    // Reads the cached field rather than calling getConversation. While that field
                    // is null, organizer images show as normal incoming images.
                    if (conversation != null && conversation.getOrDefault("fromorganizer", "0").equals("1")) {
                        return VIEW_TYPE_FULL_IMAGE;
                    } else {
                        return VIEW_TYPE_IN_IMAGE;
                    }
                } else if (message.has("messagepayload")) {
                    return VIEW_TYPE_IN_LINKED;
                } else {
                    return VIEW_TYPE_IN_TEXT;
                }
            }
        }

        /**
         * Separator rows only get the label and the navbar color. Message rows get text, time and
         * image. Self bubbles are tinted with the navbar color, linked rows get their payload,
         * group rows get the sender name, and public conversations stretch incoming bubbles to
         * full width. RecyclerView reuses holders only within the same view type, so the image
         * click listener stays on image rows.
         */
        @Override
        public void onBindViewHolder(ChatMessageViewHolder holder, int position) {
            DbRow message = messages.get(position);
            if (holder.getItemViewType() == VIEW_TYPE_UNREAD_SEPARATOR) {
                holder.messageView.setText(LocalizedText.getString("messaging_label_unread"));
                TextView groupNameTextView = holder.messageView.findViewById(R.id.text);
                groupNameTextView.setTextColor(LocalizedText.getColor("navbarColor"));
                View leftRightStripeView = holder.messageView.findViewById(R.id.left_stripe);
                leftRightStripeView.setBackgroundColor(LocalizedText.getColor("navbarColor"));
                leftRightStripeView = holder.messageView.findViewById(R.id.right_stripe);
                leftRightStripeView.setBackgroundColor(LocalizedText.getColor("navbarColor"));
            } else {

                holder.messageView.setText(message.get("messagebody"));
                holder.messageView.setTime(message.get("timestamp"));
                // The full-image flag is passed to setImage so organizer images use the full-size
                // layout.
                boolean isFullImage = holder.getItemViewType() == VIEW_TYPE_FULL_IMAGE;
                holder.messageView.setImage(message.get("imageurl"), isFullImage);
                View bubble = holder.messageView.findViewById(R.id.should_get_bg);

                if (holder.getItemViewType() == VIEW_TYPE_SELF_TEXT || holder.getItemViewType() == VIEW_TYPE_SELF_IMAGE || holder.getItemViewType() == VIEW_TYPE_SELF_LINKED) {
                    if (bubble != null) {
                        if (holder.getItemViewType() == VIEW_TYPE_SELF_TEXT || holder.getItemViewType() == VIEW_TYPE_SELF_LINKED) {
                            // The drawable is tinted with SRC_IN, so the navbar color replaces the
                            // bubble's own color but keeps its shape.
                            Drawable d = ConversationFragment.this.getContext().getResources().getDrawable(R.drawable.msg_text_self_bg);
                            d.setColorFilter(LocalizedText.getColor("navbarColor"), PorterDuff.Mode.SRC_IN);
                            bubble.setBackgroundDrawable(d);
                        } else if (holder.getItemViewType() == VIEW_TYPE_SELF_IMAGE) {
                            Drawable d = ConversationFragment.this.getContext().getResources().getDrawable(R.drawable.msg_background_with_image);
                            d.setColorFilter(LocalizedText.getColor("navbarColor"), PorterDuff.Mode.SRC_IN);
                            bubble.setBackgroundDrawable(d);
                        }
                    }
                    if (holder.getItemViewType() == VIEW_TYPE_SELF_LINKED) {
                        holder.messageView.setLinkedMessage(ConversationFragment.this.getActivity(), message.get("messagebody"), message.get("messagepayload"), true);
                    } else {
                        // Self text and image rows color both the text and the timestamp with the
                        // navigation color.
                        TextView groupNameTextView = holder.messageView.findViewById(R.id.text);
                        groupNameTextView.setTextColor(LocalizedText.getColor("navigationColor"));
                        groupNameTextView = holder.messageView.findViewById(R.id.timestamp);
                        groupNameTextView.setTextColor(LocalizedText.getColor("navigationColor"));
                    }
                } else {
                    if (holder.getItemViewType() == VIEW_TYPE_IN_LINKED || holder.getItemViewType() == VIEW_TYPE_GROUP_LINKED) {
                        holder.messageView.setLinkedMessage(ConversationFragment.this.getActivity(), message.get("messagebody"), message.get("messagepayload"), false);
                    }
                    if (holder.getItemViewType() == VIEW_TYPE_GROUP_TEXT || holder.getItemViewType() == VIEW_TYPE_GROUP_IMAGE || holder.getItemViewType() == VIEW_TYPE_GROUP_LINKED) {
                        String senderId = message.get("senderid");
                        if (!senderNames.containsKey(senderId)) {
                            DbRow registrant = DatabaseHelper.getRow("registrant", "id", senderId);
                            // The display name is firstname, a space, then name, and it is cached
                            // under the sender id for later rows.
                            senderNames.put(senderId, registrant.getOrDefault("firstname", "") + " " + registrant.get("name"));
                        }
                        holder.messageView.setSender(senderNames.get(senderId));
                    }

                    if (conversation.getOrDefault("public", "0").equals("1")) {
                        if (holder.messageView.getChildCount() > 0) {
                            View child = holder.messageView.getChildAt(0);
                            if (child != null) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
                                // Copies the left margin to the right and sets the width to match
                                // parent, so public-conversation bubbles span the row evenly.
                                layoutParams.rightMargin = layoutParams.leftMargin;
                                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                child.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
            }

            // Only the four image view types open the gallery on tap, using the message row that
            // was just bound.
            if (holder.getItemViewType() == VIEW_TYPE_FULL_IMAGE || holder.getItemViewType() == VIEW_TYPE_IN_IMAGE || holder.getItemViewType() == VIEW_TYPE_SELF_IMAGE || holder.getItemViewType() == VIEW_TYPE_GROUP_IMAGE) {
                holder.messageView.setOnClickListener(new GalleryClickListener(this, message));
            }
        }

        /**
         * Each view type inflates its own layout. The holder subclasses add no state, so binding
         * depends only on getItemViewType. An unknown type falls back to the incoming text layout.
         */
        @Override
        public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_SELF_TEXT) {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_self, parent, false);
                return new MessageUnreadSeparatorViewHolder(v);
            } else if (viewType == VIEW_TYPE_SELF_IMAGE) {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_image_self, parent, false);
                return new PictureOutViewHolder(v);
            } else if (viewType == VIEW_TYPE_SELF_LINKED) {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_linked_self, parent, false);
                return new MessageLinkedViewHolder(v);
            } else if (viewType == VIEW_TYPE_IN_TEXT) {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message, parent, false);
                return new MessageInViewHolder(v);
            } else if (viewType == VIEW_TYPE_IN_IMAGE) {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_image, parent, false);
                return new PictureInViewHolder(v);
            } else if (viewType == VIEW_TYPE_FULL_IMAGE) {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_full_image, parent, false);
                return new FullPictureViewHolder(v);
            } else if (viewType == VIEW_TYPE_IN_LINKED) {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_linked, parent, false);
                return new MessageLinkedViewHolder(v);
            } else if (viewType == VIEW_TYPE_GROUP_TEXT) {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_group, parent, false);
                return new PictureInViewHolder(v);
            } else if (viewType == VIEW_TYPE_GROUP_IMAGE) {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_image_group, parent, false);
                return new PictureInViewHolder(v);
            } else if (viewType == VIEW_TYPE_GROUP_LINKED) {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message_linked_group, parent, false);
                return new MessageLinkedViewHolder(v);
            } else if (viewType == VIEW_TYPE_UNREAD_SEPARATOR) {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_unread_separator, parent, false);
                return new MessageUnreadSeparatorViewHolder(v);
            } else {
                ChatMessageView v = (ChatMessageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_chat_message, parent, false);
                return new MessageInViewHolder(v);
            }
        }

        /**
         * Every cell layout's root must be a ChatMessageView, because onCreateViewHolder casts the
         * inflated view to that type.
         */
        public class ChatMessageViewHolder extends RecyclerView.ViewHolder {
            public ChatMessageView messageView;

            public ChatMessageViewHolder(ChatMessageView v) {
                super(v);
                messageView = v;
            }
        }

        public class PictureOutViewHolder extends ChatMessageViewHolder {
            public PictureOutViewHolder(ChatMessageView v) {
                super(v);
            }
        }

        public class MessageLinkedViewHolder extends ChatMessageViewHolder {

            public MessageLinkedViewHolder(ChatMessageView v) {
                super(v);
            }
        }

        public class MessageInViewHolder extends ChatMessageViewHolder {

            public MessageInViewHolder(ChatMessageView v) {
                super(v);
            }
        }

        public class PictureInViewHolder extends ChatMessageViewHolder {

            public PictureInViewHolder(ChatMessageView v) {
                super(v);
            }
        }

        public class FullPictureViewHolder extends ChatMessageViewHolder {

            public FullPictureViewHolder(ChatMessageView v) {
                super(v);
            }
        }

        public class MessageUnreadSeparatorViewHolder extends ChatMessageViewHolder {
            public MessageUnreadSeparatorViewHolder(ChatMessageView v) {
                super(v);
            }
        }
    }

    /**
     * Uses commit rather than apply, so the path is written to disk before launchCamera hands off
     * to the camera app.
     */
    public void saveImagePath(String image_path) {
        SharedPreferences myPrefs = getActivity().getSharedPreferences("realtimemessaging", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("filename", image_path);
        prefsEditor.commit();
    }

    /**
     * Falls back to the imagePath field when no path has been saved under "filename".
     */
    public String getSavedImagePath() {
        SharedPreferences myPrefs = getActivity().getSharedPreferences("realtimemessaging", Context.MODE_PRIVATE);
        return myPrefs.getString("filename", imagePath);
    }

    /**
     * Asks the content resolver for the DATA column of the URI. It returns "" when the cursor is
     * null or has no rows.
     */
    private String getFilePathFromUri(final Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        String result = "";
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(projection[0]));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Shows the bitmap in place of the attach button and switches iv_send to the send button.
     */
    final void showImagePreview(final Bitmap bitmap) {
        ImageView imagePreview = rootView.findViewById(R.id.img_preview);
        imagePreview.setImageBitmap(bitmap);
        imagePreview.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.iv_add_attachment).setVisibility(View.GONE);
        showSendButton(getContext());
    }

    // Copies the image behind a content uri into the media store
    public static Uri ensureMediaUri(Context context, Uri uri) {
        // Only URIs with an authority, such as content URIs, are decoded; others return null. A
        // stream that cannot be opened, or data that does not decode to a bitmap, also returns
        // null. The stream is closed in finally on every path.
        if (uri.getAuthority() != null) {
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap == null ? null : insertBitmapIntoMediaStore(context, bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Index 0 is CAMERA, the first permission in both request arrays, and 0 equals
     * PackageManager.PERMISSION_GRANTED. An empty result array, as on a cancelled request, does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CAMERA_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                launchCamera();
            }
        } else if (requestCode == PERMISSION_GALLERY_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                pickImageFromGallery();
            }
        }
    }

    /**
     * Mute flips the stored muted flag between "0" and "1", clears the cache, and relabels the
     * menu item from the new value. Leave unsubscribes from the conversation's PubNub channel when
     * the host is a BaseActivity. It then sends the conversation/leave request with the
     * conversation and event ids, and LeaveConversationCallback handles the reply.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_MUTE) {
            DbRow conversation = getConversation();
            ContentValues cv = new ContentValues();
            if (conversation.getOrDefault("muted", "0").equals("1")) {
                cv.put("muted", "0");
            } else {
                cv.put("muted", "1");
            }
            DatabaseHelper.update("conversation", cv, "id = '" + sqlEscape(conversation.get("id")) + "'");
            this.conversation = null;
            updateMuteTitle();
        } else if (item.getItemId() == MENU_LEAVE) {
            Context context = getContext();
            if (context != null) {
                String channelToUnsubscribe = getConversation().get("pubnubchannelid");
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;

                    List <String> channels = new ArrayList<>();
                    channels.add(channelToUnsubscribe);
                    TCApplication.getPubNub().unsubscribe()
                            .channels(channels)
                            .execute();
                    // sync() is a blocking network call, and Android throws
                    // NetworkOnMainThreadException for network calls on the main thread, so it
                    // runs on its own thread.
                    new Thread(() -> {
                        try {
                            TCApplication.getPubNub().removePushNotificationsFromChannels()
                                    .channels(channels).sync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
                BaseRequest request = new BaseRequest(context, "conversation/leave");
                request.addParam("id", getConversation().get("id"));
                request.addParam("eventid", Event.getInstance().getEventId());
                request.setProgressDialog(progressDialog);
                request.setCallback(
                        new LeaveConversationCallback(this));
                request.send();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Relies on onCreateView having set messageInput and messagesView. The toolbar tap and "tap
     * for more" subtitle are added only for private group conversations while chat is enabled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.trackView(this, Analytics.buildView("70", "detail", conversationId));
        ViewLocalizer.setHint(rootView, R.id.editText, "inbox_placeholder_message");
        messageInput.addTextChangedListener(new SearchTextWatcher(this));
        messagesView.addOnLayoutChangeListener(new ConversationCallback(this));
        rootView.findViewById(R.id.iv_add_attachment).setOnClickListener(new ActionClickListener(this));
        if (getConversation().getOrDefault("public", "0").equals("0") && !getConversation().has("one_on_one_registrant_id") && chatEnabled) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof TCActivity) {
                TCActivity act = (TCActivity) activity;
                ActionBar actionbar = (act).getSupportActionBar();
                actionbar.setSubtitle(LocalizedText.getString("inbox_label_tap_for_more"));
                act.getToolbar().setOnClickListener(
                        new ConversationInfoClickListener(
                                this,
                                activity));
            }
        }

        // Check if message controls are needed
        if (getConversation().getOrDefault("allowreply", "1").equals("0"))
            rootView.findViewById(R.id.message_controls).setVisibility(View.GONE);

        // The attach icon is tinted with the action bar content color, the same color as the send
        // and camera icons.
        Context context = getContext();
        if (context != null) {
            ((ImageView) rootView.findViewById(R.id.iv_add_attachment)).setImageDrawable(ViewHelper.getTintedDrawable(context, R.drawable.icon_attach_white, LocalizedText.getColor("actionbarContentColor")));
        }
    }

    /**
     * The mute item's label follows the stored muted flag. Leave is added only for conversations
     * that are neither one-on-one nor from the organizer. With chat disabled, both items are added
     * but hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getConversation().getOrDefault("muted", "0").equals("1")) {
            muteMenuItem = menu.add(Menu.NONE, MENU_MUTE, Menu.NONE, LocalizedText.getString("inbox_label_unmute"));
        } else {
            muteMenuItem = menu.add(Menu.NONE, MENU_MUTE, Menu.NONE, LocalizedText.getString("inbox_label_mute"));
        }
        muteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // Only for conversations that are not one-on-one
        if (!getConversation().has("one_on_one_registrant_id"))
        {
            // getConversation on the line above has just filled this field, so this check reads
            // the same row.
            if(conversation != null)
            {
                // Leave is offered only when the conversation is not from the organizer
                if(conversation.getOrDefault("fromorganizer", "0").equals("0"))
                {
                    MenuItem leave = menu.add(Menu.NONE, MENU_LEAVE, Menu.NONE, LocalizedText.getString("inbox_label_leave"));
                    leave.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    if (!chatEnabled) {
                        leave.setVisible(false);
                    }
                }
            }
        }
        if (!chatEnabled) {
            muteMenuItem.setVisible(false);
        }

    }

    /**
     * Only RESULT_OK results are dispatched by request code. Any other result code clears
     * imagePath for every request, so the send button logic then sees no attachment.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    handleCameraResult(data);
                    break;
                case REQUEST_GALLERY:
                    copyGalleryImage(data);
                    break;
                case REQUEST_CHAT:
                    handleSharedPath(data);
                    break;
            }
        } else {
            imagePath = null;
        }
    }

    /**
     * insertImage writes the bitmap to the media store and returns its content URI as a string, or
     * null. A null result becomes a null Uri rather than a parse error.
     */
    public static Uri insertBitmapIntoMediaStore(Context context, Bitmap bitmap) {
        String path = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * A kept rootView is detached from its old parent before reuse, because a view with a parent
     * cannot be added again. The layout manager must be set before loadMessages runs. A missing
     * enablechat setting leaves chatEnabled unchanged, true by default.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.recyclerview, container, false);
        } else {
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
            viewRestored = true;
        }

        navbarColor = LocalizedText.getColor("navbarColor");
        navigationColor = LocalizedText.getColor("navigationColor");
        messagesView = rootView.findViewById(R.id.messages);


        layoutManager = new LinearLayoutManager(getContext());
        // 1 is LinearLayoutManager.VERTICAL, so messages stack top to bottom.
        layoutManager.setOrientation(1);
        // Set layout manager on RecyclerView
        messagesView.setLayoutManager(layoutManager);

        loadMessages();
        DbRow settings = DatabaseHelper.getRow("messagingsettings", "eventid", Event.getInstance().getEventId());
        // Assigned here as well, because loadMessages skips this lookup when the conversation is
        // empty.
        messageInput = rootView.findViewById(R.id.editText);
        rootView.findViewById(R.id.iv_add_attachment).setContentDescription(LocalizedText.getString("messaging_action_add_attachment"));
        rootView.findViewById(R.id.message_controls).setBackground(ViewHelper.getColorDrawable(LocalizedText.getColor("actionbarBackgroundColor")));
        if (settings.has("enablechat")) {
            if (settings.get("enablechat").equalsIgnoreCase("0")) {
                rootView.findViewById(R.id.message_controls).setVisibility(View.GONE);
                chatEnabled = false;
            } else {
                chatEnabled = true;
            }
        }

        if (getConversation().getOrDefault("public", "0").equals("1"))
            setHasOptionsMenu(false);
        else
            setHasOptionsMenu(true);

        return rootView;
    }

    // Escapes single quotes for values placed inside quoted SQL literals
    private static String sqlEscape(String value) {
        // For example, "it's" becomes "it''s", so the quote stays inside the SQL literal. null is
        // returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
