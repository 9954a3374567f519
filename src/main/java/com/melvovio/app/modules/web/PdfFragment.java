/*
 * Opens a PDF given by the "url" argument and closes itself when there is none, when it fails to
 * load, or when storage permission is denied. onCreate reads the URL, onViewCreated checks that it
 * names a PDF and either asks for write-storage permission or hands the URL to
 * AddressUtils.openPdf, and onRequestPermissionsResult resumes that step after the user answers.
 */
package com.melvovio.app.modules.web;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PdfCallbacks;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;

import java.util.Iterator;

public class PdfFragment extends BaseFragment implements PdfCallbacks.PdfLoadFinishedListener {

	private String pdfUrl;
	private String launcherId;
	@Override
	public void onResume() {
		super.onResume();
		if (null != launcherId) {
			// Fires on every resume, not just the first, whenever a launcher id was supplied.
			Tracker.Analytics.trackEvent("launcher", getArguments().getString("launcherid", null));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		launcherId = bundle.getString("launcherid");
		// A blank placeholder view; the PDF itself is shown through AddressUtils.openPdf, not
		// through this layout.
		return new View(getContext());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The query is dropped only for the extension check: "a/b.pdf?x=1" becomes "a/b.pdf" and
		// passes, but the full pdfUrl is what gets opened.
		int index = pdfUrl.indexOf("?");
		String fileUrl = pdfUrl;
		if(-1 != index)
			fileUrl = fileUrl.substring(0, index);

		// A non-PDF URL returns without opening or finishing, leaving the blank view.
		if (StringUtils.isEmpty(fileUrl) || !(fileUrl.endsWith(".pdf") || fileUrl.endsWith(".PDF"))) {
			return;
		}

		if(ContextCompat.checkSelfPermission (getActivity(),
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Recorded so onRequestPermissionsResult can clear it; opening continues there.
			pendingPermissions.add(new RequestPermissionObject(Navigator.REQUEST_STORAGE_PERMISSION, pdfUrl));
			ActivityCompat.requestPermissions(getActivity(),new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Navigator.REQUEST_STORAGE_PERMISSION);
			return;
		}
		AddressUtils.openPdf(getActivity(),pdfUrl,this);
	}

	@Override
	public void onPdfLoadFailed() {
		Navigator.finish(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if(bundle != null){
			pdfUrl = bundle.getString("url");
		}

		if(StringUtils.isEmpty(pdfUrl))
			Navigator.finish(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Clears every pending entry with this code, including duplicates.
		for(Iterator<RequestPermissionObject> i = pendingPermissions.iterator(); i.hasNext(); ) {
			RequestPermissionObject obj = i.next();
			if(obj.getRequestCode() == requestCode) {
				i.remove();
			}
		}

		if(Navigator.REQUEST_STORAGE_PERMISSION == requestCode){
			// Only the first result is checked, matching the single permission requested; an empty
			// array counts as a denial and finishes.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				AddressUtils.openPdf(getActivity(),pdfUrl,this);
			} else {
				Navigator.finish(this);
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
