/*
 * Once layout has run, sizes the info icon to the text view's measured height while keeping the
 * drawable's aspect ratio. It then sets the icon as the left compound drawable and unregisters
 * itself.
 */
package com.melvovio.app.modules.conversation;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dabpumps.d_events.R;

class InfoIconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ConversationListFragment.MessagingAdapter adapter;
    final TextView view;

    InfoIconLayoutListener(ConversationListFragment.MessagingAdapter adapter, TextView view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onGlobalLayout()
    {
        Drawable drawable = ContextCompat.getDrawable(adapter.getContext(), R.drawable.list_icon_info);

        int h = view.getMeasuredHeight();
        // Width scales with height. A 24×48 icon on a view 96 pixels high becomes 48 wide, and
        // integer division truncates after the multiply.
        int w = drawable.getIntrinsicWidth() * h / drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, w, h);

        view.setCompoundDrawables(drawable, null, null, null);
        // Below Jelly Bean the listener stays registered and runs again on later layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
