/*
 * Launches the gallery activity from the adapter's outer fragment when clicked, passing the row's
 * image URLs and a flag asking for a close control.
 */
package com.melvovio.app.modules.conversation;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.Gallery;
import com.melvovio.app.utils.DbRow;

class GalleryClickListener implements View.OnClickListener {
    final ConversationFragment.ConversationAdapter adapter;
    final DbRow imageList;

    GalleryClickListener(ConversationFragment.ConversationAdapter adapter, DbRow imageList)
    {
        this.adapter = adapter;
        this.imageList = imageList;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(adapter.outer.getActivity(), Gallery.class);
        // A row with no imageurl value sends an empty string rather than null.
        intent.putExtra("urls", imageList.getString("imageurl", ""));
        intent.putExtra("showClose", true);
        adapter.outer.startActivity(intent);
    }
}
