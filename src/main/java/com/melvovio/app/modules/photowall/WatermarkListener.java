/*
 * Stamps a loaded watermark drawable onto the given bitmap in place, then hands the result to the
 * fragment's setWatermarkedBitmap.
 */
package com.melvovio.app.modules.photowall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melvovio.app.utils.ImageLoader;

class WatermarkListener implements ImageLoader.DrawableListener {
	WatermarkListener(PhotoWallFragment photoWallFragment,
			Bitmap bitmap) {
		photoWall = photoWallFragment;
		this.bitmap = bitmap;
	}
	final PhotoWallFragment photoWall;
	final Bitmap bitmap; 

	@Override
	public void onDrawableLoaded(Drawable drawable) {
		// A null drawable returns early, so the fragment receives no bitmap in that case.
		if (drawable == null) return;

		Canvas canvas1 = new Canvas(bitmap);
		canvas1.drawBitmap(bitmap, new Matrix(), null);

		// draw the watermark in the bottom-right corner
		Bitmap watermark = ((BitmapDrawable) drawable).getBitmap();	    		
		// The offsets put the watermark's bottom-right corner flush with the bitmap's. A 1000x800
		// photo with a 200x100 mark draws it at (800, 700).
		canvas1.drawBitmap(watermark, bitmap.getWidth() - watermark.getWidth(), bitmap.getHeight() - watermark.getHeight(), null);


		photoWall.setWatermarkedBitmap(bitmap);

	}

}
