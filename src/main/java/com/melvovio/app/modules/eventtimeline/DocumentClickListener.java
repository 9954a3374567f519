/*
 * Opens a session's linked document when tapped, after logging an "opendocument" analytics event
 * with the fragment's session id. The document opens at once only when both external storage read
 * and write permissions are granted. Otherwise the link is queued on the fragment and both
 * permissions are requested.
 */
package com.melvovio.app.modules.eventtimeline;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;

/* package */ class DocumentClickListener implements View.OnClickListener
{
    private final SessionDetailFragment fragment;
    private final DbRow session;

    /**
     * Instantiates a new Document click listener.
     * @param fragment the fragment
     * @param session  the session
     */
    /* package */ DocumentClickListener(final SessionDetailFragment fragment, final DbRow session)
    {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void onClick(View v)
    {
        Tracker.Analytics.trackEvent("opendocument", "session", fragment.sessionId);
        // Both permissions must be granted; if either one is missing the else branch runs.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            AddressUtils.openDocument(fragment.getActivity(), session.get("documentlink"));
        else
        {
            // The link is queued on pendingPermissions under the same request code that is passed
            // to requestPermissions, keeping the two paired.
            fragment.pendingPermissions.add(new BaseFragment.RequestPermissionObject(Navigator.REQUEST_STORAGE_PERMISSION, session.get("documentlink")));
            ActivityCompat.requestPermissions(fragment.getActivity(),
                                              new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                              Navigator.REQUEST_STORAGE_PERMISSION);
        }
    }
}
