package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.melvovio.app.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An image of the stand-in server (a photo of the sample wall) loaded into an ImageView. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends AppTest {

    @Test
    public void setsTheBitmapServedByTheServer() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The photo URL is built by swapping the "/api/" part of the server's base URL, so the
        // base URL must contain that segment.
        ImageLoader.load(view, server.getBaseUrl().replace("/api/", "/photos/thumb/9201.png"));
        // The load finishes later, so the test polls until a drawable appears.
        waitFor(() -> view.getDrawable() != null);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        // The served picture is 8 pixels wide, which shows the decoded server image was set.
        assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
