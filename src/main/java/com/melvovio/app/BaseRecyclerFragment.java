package com.melvovio.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;

/** A screen showing a recycler list ({@code R.id.recycler_view}) or, when empty, its no-content view ({@code R.id.no_content}). */
public class BaseRecyclerFragment extends BaseFragment {

    /**
     * Call only once the content view exists; the result is not checked for null.
     */
    public RecyclerView getRecyclerView() {
        return getContentView().findViewById(R.id.recycler_view);
    }

    public View getNoContentView() {
        return getContentView().findViewById(R.id.no_content);
    }

    /**
     * Both views change together, so exactly one is shown; GONE also frees the hidden view's
     * space.
     */
    public void showNoContent() {
        getNoContentView().setVisibility(View.VISIBLE);
        getRecyclerView().setVisibility(View.GONE);
    }

    public void hideNoContent() {
        getNoContentView().setVisibility(View.GONE);
        getRecyclerView().setVisibility(View.VISIBLE);
    }
}
