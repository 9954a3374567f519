/*
 * Robolectric tests drive the photo wall fragment through the launcher's menu and check what both
 * the fragment's adapter and the server's "wallphotos" rows hold afterwards. openWall waits for a
 * PhotoWallFragment with at least two photos. pickPhoto walks the add flow from the choice dialog,
 * through a gallery result carrying a real PNG, to the message dialog. The tests then check the
 * grid and its thumbnail click, an upload followed by the share chooser, and an upload cancelled
 * from its progress dialog. The upload test removes the row it created, which puts the server's
 * rows back as they were.
 */
package com.melvovio.app.modules.photowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.dabpumps.d_events.R;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.views.ConfirmDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The photo wall (module 39) from the app's menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallTest extends ModuleTest {

    /**
     * The wait needs both conditions, because the fragment can be in place before its adapter is
     * filled. gridShowsTheWallsPhotos reads the item at count - 2, and the at-least-two check
     * keeps that index at 0 or above.
     */
    private PhotoWallFragment openWall() throws Exception {
        openMenu("Photo wall");
        waitFor(() -> launcher.getContentFragment() instanceof PhotoWallFragment
                && ((PhotoWallFragment) launcher.getContentFragment()).adapter.getCount() >= 2);
        return (PhotoWallFragment) launcher.getContentFragment();
    }

    /** Add photo → gallery; the gallery hands back a picture; its message is typed in. */
    private void pickPhoto(PhotoWallFragment wall, String message) throws Exception {
        wall.getView().findViewById(R.id.add_button).performClick();
        // Item 1 of the add button's choice dialog must be the gallery entry; the ACTION_PICK
        // assertion below fails if the list order changes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A real 40 x 30 PNG is encoded so the fragment gets decodable image bytes. The stream is
        // registered under the picked content URI before receiveResult, so it is in place when the
        // fragment handles the result.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/77");
        shadowOf(launcher.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(launcher).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // the event's watermark is loaded before the message is asked
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        // The message goes into the dialog's android.R.id.edit field, and button1, the positive
        // button, confirms it; callers expect a ProgressDialog right after.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(message);
        dialog.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void gridShowsTheWallsPhotos() throws Exception {
        PhotoWallFragment wall = openWall();
        // With newest rows last on the server, item 0's URL ends in the thumbnail path of the
        // server's last row, so the grid lists photos newest first.
        assertEquals("Robot arm at booth C07", wall.adapter.getItem(wall.adapter.getCount() - 2).message);
        assertTrue(wall.adapter.getItem(0).url.endsWith("/photos/thumb/" + server.rows("wallphotos").get(server.rows("wallphotos").size() - 1).optString("image")));
        // The click needs a laid-out child whose image view already holds a drawable, so the test
        // waits for the first thumbnail to load.
        waitFor(() -> wall.grid.getChildCount() > 0 && ((ImageView) wall.grid.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);

        // a thumbnail opens the gallery of the originals at its photo
        wall.grid.getChildAt(0).findViewById(R.id.image).performClick();
        // The gallery intent carries all the originals' URLs in one "urls" string and the clicked
        // position in "index", so child 0 must give 0; the default of -1 shows a missing extra.
        Intent gallery = shadowOf(launcher).getNextStartedActivity();
        assertTrue(gallery.getStringExtra("urls").contains("/photos/original/"));
        assertEquals(0, gallery.getIntExtra("index", -1));
    }

    @Test
    public void uploadedPhotoShowsInTheGridAndCanBeShared() throws Exception {
        PhotoWallFragment wall = openWall();
        // The count is taken before the upload, so the wait below ends only once exactly one new
        // item has arrived.
        int before = wall.adapter.getCount();
        pickPhoto(wall, "Hello from the wall");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> wall.adapter.getCount() == before + 1);
        // The server's last row is the one the upload created. It is removed before the asserts
        // run, so a failed check still leaves the rows as they were.
        JSONObject row = server.rows("wallphotos").get(server.rows("wallphotos").size() - 1);
        server.rows("wallphotos").remove(row);
        assertEquals("Hello from the wall", row.optString("message"));
        assertEquals("3001", row.optString("wallevent"));
        assertEquals("Hello from the wall", wall.adapter.getItem(0).message);

        // share confirm: the uploaded photo goes to the share chooser as an image
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        // Drains every activity started so far, so the intent read after the share button is the
        // chooser.
        while (shadowOf(launcher).getNextStartedActivity() != null) { }
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // The started activity is a chooser, and the ACTION_SEND intent it offers is held in its
        // EXTRA_INTENT.
        Intent share = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The share text must end with the fragment's uploadedPhoto value, and the stream must be
        // a content URI.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(wall.uploadedPhoto));
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme()); // a link the other app may read
    }

    @Test
    public void cancelledUploadSendsNothing() throws Exception {
        PhotoWallFragment wall = openWall();
        // The row count before the attempt; a cancelled upload must leave it unchanged.
        int rows = server.rows("wallphotos").size();
        List<Runnable> queued = new ArrayList<>();
        // Async tasks are collected in a list instead of being run. The cancel click therefore
        // lands before any queued work has executed.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        pickPhoto(wall, "Not this one");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The queued tasks run only after the cancel and a main-looper idle, so they run as
        // already cancelled. Running them at all shows they send nothing to the server.
        queued.forEach(Runnable::run);
        waitFor(() -> !progress.isShowing());
        assertEquals(rows, server.rows("wallphotos").size());
        // No share confirm may be showing, since a cancelled upload must not reach the share step.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
