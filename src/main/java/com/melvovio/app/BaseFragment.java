package com.melvovio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FormInputs.UserSession;

import java.util.ArrayList;
import java.util.List;

/** Base of the app's screens: keeps the inflated view for reuse, a progress dialog and pending permission requests. */
public class BaseFragment extends Fragment implements PermissionHelper {

    /** The inflated root view, kept when the fragment's view is destroyed so that it can be shown again. */
    public View rootView;
    /** True when onCreateView gave back the kept {@link #rootView} instead of a new one. */
    public boolean viewReused;
    /** The same flag under the names some screens give it (each screen sets and reads its own). */
    public boolean viewRestored, viewReattached, canReturn;
    /** The root view under the names some screens give it. */
    public View fragmentView, rootLayout, contentView, baseView, cachedView;
    public ProgressDialog progressDialog;
    public final List<RequestPermissionObject> pendingPermissions = new ArrayList<>();
    public final List<RequestPermissionObject> permissionRequests = pendingPermissions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        if (view != null) rootView = view;
        return view;
    }

    /** The screen's view; subclasses that don't override onCreateView build it here. */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    public Context getFragmentContext() {
        return getContext();
    }

    public Bundle getFragmentArguments() {
        return getArgs();
    }

    /** The arguments (the opening intent's extras); an empty bundle when the screen was opened without any. */
    public Bundle getArgs() {
        if (getArguments() == null) setArguments(new Bundle());
        return getArguments();
    }

    public View getContentView() {
        return getView() != null ? getView() : rootView;
    }

    /** The signed-in user's row. */
    public DbRow getSession() {
        return UserSession.getUser(getContext());
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /** Starts an activity of the app (the gallery, ...) from this screen. */
    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    /** The result the screen gives back to the screen that opened it for a result. */
    public void setResult(int resultCode, Intent data) {
        if (getActivity() != null) getActivity().setResult(resultCode, data);
    }

    /** Hands a result to the screen that set this one as its target (a list beside its detail). */
    public void deliverResult(int resultCode, Intent data) {
        Fragment target = getTargetFragment();
        if (target != null) target.onActivityResult(getTargetRequestCode(), resultCode, data);
    }

    /** Back was pressed while the screen shows: true when the screen handled it. */
    public boolean onBackPressed() {
        return false;
    }

    /** Readies a screen made in code (a pager's page) once its arguments are set: it has an arguments bundle. */
    public void prepare() {
        getArgs();
    }

    /** The title the screen was opened with. */
    public String getTitle() {
        return getArgs().getString("title", "");
    }
}
