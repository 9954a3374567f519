/*
 * Receives a bitmap from the image loader and passes it to the conversation fragment's image
 * preview; a null bitmap is ignored and nothing is shown.
 */
package com.melvovio.app.modules.conversation;

import android.graphics.Bitmap;

import com.melvovio.app.utils.ImageLoader;

class BitmapCallback implements ImageLoader.BitmapListener {
    final ConversationFragment fragment;

    BitmapCallback(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap)
    {
        if(bitmap == null)
        {
            return;
        }
        fragment.showImagePreview(bitmap);
    }
}
