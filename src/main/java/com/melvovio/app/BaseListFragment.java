package com.melvovio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

/** {@link BaseFragment}'s members for screens built on androidx's ListFragment. */
public class BaseListFragment extends ListFragment {

    public View rootView;
    public boolean viewReused;
    public ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (progressDialog == null) progressDialog = new ProgressDialog(context);
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
