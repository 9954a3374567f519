/*
 * Opens the document linked from an attendee's row when that view is tapped, but only after both
 * external storage read and write permissions are granted. If either is missing, it queues a
 * pending request carrying the link on the fragment's permissionRequests list and asks for both
 * permissions under one request code.
 */
package com.melvovio.app.modules.attendees;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.melvovio.app.PermissionHelper;
import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;

class DocumentLinkClickListener
        implements View.OnClickListener {

    final AttendeeDetailFragment fragment;
    final DbRow attributes;

    DocumentLinkClickListener(final AttendeeDetailFragment fragment, final DbRow attributes) {
        this.fragment = fragment;
        this.attributes = attributes;
    }

    @Override
    public void onClick(View v) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            AddressUtils.openDocument(fragment.getActivity(), attributes.get("documentlink"));
        } else {
            // The link is queued under the same request code as the system prompt below, so it
            // stays tied to that request.
            fragment.permissionRequests.add(new PermissionHelper.RequestPermissionObject(Navigator.REQUEST_STORAGE_PERMISSION, attributes.get("documentlink")));
            ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, Navigator.REQUEST_STORAGE_PERMISSION);
        }
    }

}
