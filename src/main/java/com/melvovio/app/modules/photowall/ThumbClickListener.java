/*
 * Opens the Gallery activity for a tapped thumbnail. Every image of the adapter is passed as
 * delimited strings, along with the tapped index and the share and module values.
 */
package com.melvovio.app.modules.photowall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvovio.app.modules.Gallery;
import com.melvovio.app.modules.photowall.PhotoWallFragment.FBImage;
import com.melvovio.app.modules.photowall.PhotoWallFragment.ThumbsAdapter;

class ThumbClickListener implements View.OnClickListener {
	ThumbClickListener(ThumbsAdapter adapter, int index) {
		this.adapter = adapter;
		this.index = index;
	}
	final ThumbsAdapter adapter;
	final int index;
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.photoWall.getActivity(), Gallery.class);
		Bundle b = new Bundle();

		String urls = "";
		String messages = "";
		// Each URL is followed by a comma and each message by ";;". For two images a and b, urls
		// becomes "a,b," and messages becomes "ma;;mb;;".
		for (FBImage imageobj : adapter.images) {
			urls += imageobj.url + ",";
			messages += imageobj.message + ";;";
		}
		// Replaces every "/thumb/" segment with "/original/", so ".../thumb/x.jpg" becomes
		// ".../original/x.jpg".
		urls = urls.replace("/thumb/", "/original/");
		b.putString("urls", urls);
		b.putString("messages", messages);
		// The index lines up with both joined lists, because they follow adapter.images in the
		// same order.
		b.putInt("index", index);
		b.putBoolean("share", true);
		b.putString("moduleTypeId", "39");
		intent.putExtras(b);
		adapter.photoWall.startActivity(intent);
	}
	
	
}
