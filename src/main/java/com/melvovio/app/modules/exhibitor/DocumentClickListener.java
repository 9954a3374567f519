/*
 * Opens an exhibitor's document when its view is tapped, after logging an "opendocument" event
 * with the exhibitor id and the document link. If both storage permissions are granted, the link
 * goes straight to AddressUtils.openDocument. Otherwise the link is queued on the fragment's
 * permissionRequests under REQUEST_STORAGE_PERMISSION, and the system permission dialog is raised
 * with that same code.
 */
package com.melvovio.app.modules.exhibitor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

class DocumentClickListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;
    final DbRow document;

    DocumentClickListener(ExhibitorDetailFragment exhibitorDetailFragment, DbRow document) {
        this.fragment = exhibitorDetailFragment;
        this.document = document;
    }

    @Override
    public void onClick(View v) {
        Tracker.Analytics.track("opendocument", "exhibitor", fragment.row.getString("id"), document.getString("documentlink"));

        Context context = fragment.getActivity();

        // Both read and write must be granted to open at once; if either is missing, both are
        // requested again.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            AddressUtils.openDocument(fragment.getActivity(), document.getString("documentlink"));
        } else {
            // The queued entry pairs the link with the same request code that is passed to
            // requestPermissions below.
            fragment.permissionRequests.add(new BaseFragment.RequestPermissionObject(Navigator.REQUEST_STORAGE_PERMISSION, document.getString("documentlink")));

            ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, Navigator.REQUEST_STORAGE_PERMISSION);
        }
    }
}
