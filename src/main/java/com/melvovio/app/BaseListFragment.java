package com.melvovio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.Attendee;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

/** {@link BaseFragment}'s members for screens built on androidx's ListFragment. */
public class BaseListFragment extends ListFragment {

    public View rootView;
    public boolean viewReused;
    public ProgressDialog progressDialog;

    /** The load of the items the screen waits for; ended with the screen's view. */
    public Disposable pendingRequest;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (progressDialog == null) progressDialog = new ProgressDialog(context);
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** Items are listed with their letter sections, unless the screen's list mode view (R.id.listMode) is switched off. */
    public boolean isListMode() {
        View listMode = rootView == null ? null : rootView.findViewById(R.id.listMode);
        return listMode == null || listMode.isSelected();
    }

    /** Lists the items (ListLoader's rows and section letters). */
    public void showItems(ArrayList<Object> items) {
        setListAdapter(new Attendee.TCListObjectAdapter(getContext(), items));
    }

    @Override
    public void onDestroyView() {
        if (pendingRequest != null) pendingRequest.dispose();
        super.onDestroyView();
    }
}
