package com.melvovio.app.shadows;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import java.io.InputStream;

/**
 * Robolectric's image decoder cannot read a picture handed as a content Uri (a FileProvider's file descriptor is not
 * a real one there): an ImageView given such a Uri reads the picture from the Uri's stream, as a device's decoder does.
 */
@Implements(ImageView.class)
public class ShadowContentUriImageView extends ShadowView {

    /**
     * Robolectric fills this with the ImageView that this shadow belongs to.
     */
    @RealObject
    private ImageView realView;

    @Implementation
    protected void setImageURI(Uri uri) throws Exception {
        // openInputStream gives null when the provider has nothing for the Uri, and decodeStream
        // then gives null.
        InputStream in = realView.getContext().getContentResolver().openInputStream(uri);
        // decodeStream reads the stream through before it returns, so the stream can be closed
        // right after.
        realView.setImageBitmap(BitmapFactory.decodeStream(in));
        in.close();
    }
}
